package com.example.marketboard.client.screen;

/**
 * Marks the board's screens. onDataChanged runs on the client tick after new data from the server
 * has been stored.
 */
public interface IMarketBoardScreen {
    /**
     * The default does nothing, so screens with nothing to refresh need not override it.
     */
    default void onDataChanged() {}
}

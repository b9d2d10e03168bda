/*
 * Wraps each Market Board request in its C2S payload and passes it to Networking.sendToServer.
 * None of the methods changes ClientMarketBoardData. They only send, and the replies are handled
 * elsewhere. Arguments go out as given, and only the search query gets a null check.
 */
package com.example.marketboard.client.net;

import com.example.marketboard.net.Networking;
import com.example.marketboard.net.payload.C2SBuyPayload;
import com.example.marketboard.net.payload.C2SRemovePayload;
import com.example.marketboard.net.payload.C2SRepricePayload;
import com.example.marketboard.net.payload.C2SRequestBalancePayload;
import com.example.marketboard.net.payload.C2SRequestConfigPayload;
import com.example.marketboard.net.payload.C2SRequestListPayload;
import com.example.marketboard.net.payload.C2SRequestMyListingsPayload;
import com.example.marketboard.net.payload.C2SSellPayload;
import com.example.marketboard.net.payload.C2SWithdrawPayload;

import java.util.UUID;

/**
 * Client -> server requests of the Market Board.
 */
public final class MarketBoardClientNetworking {
    private MarketBoardClientNetworking() {}

    public static void requestList(String query) {
        // A null query is sent as an empty string, so the payload never carries null.
        Networking.sendToServer(new C2SRequestListPayload(query == null ? "" : query));
    }

    public static void requestBalance() {
        Networking.sendToServer(new C2SRequestBalancePayload());
    }

    public static void requestConfig() {
        Networking.sendToServer(new C2SRequestConfigPayload());
    }

    public static void requestMyListings() {
        Networking.sendToServer(new C2SRequestMyListingsPayload());
    }

    public static void buy(UUID listingId) {
        Networking.sendToServer(new C2SBuyPayload(listingId));
    }

    /**
     * slot, quantity and price are sent unchanged. This method does not check their ranges.
     */
    public static void sell(int slot, int quantity, int price) {
        Networking.sendToServer(new C2SSellPayload(slot, quantity, price));
    }

    /**
     * The amount is a long, matching the long balance kept for each player.
     */
    public static void withdraw(long amount) {
        Networking.sendToServer(new C2SWithdrawPayload(amount));
    }

    /**
     * Removal asks for the listing back by id. The seller check happens on the server.
     */
    public static void remove(UUID listingId) {
        Networking.sendToServer(new C2SRemovePayload(listingId));
    }

    /**
     * Sends the new single-currency price for an existing listing.
     */
    public static void reprice(UUID listingId, int newPrice) {
        Networking.sendToServer(new C2SRepricePayload(listingId, newPrice));
    }
}

/*
 * Wraps each Market Board (+) request in its own plus payload and sends it through
 * Networking.sendToServer, mirroring the single-currency requests. Prices here are lists of
 * ClientMarketBoardPlusData.PriceEntry, one amount per currency id, and withdrawals name the
 * currency they take from. Nothing is stored on the client, and only the search query gets a null
 * check before sending.
 */
package com.example.marketboard.client.net;

import com.example.marketboard.net.Networking;
import com.example.marketboard.net.payload.plus.C2SPlusBuyPayload;
import com.example.marketboard.net.payload.plus.C2SPlusRemovePayload;
import com.example.marketboard.net.payload.plus.C2SPlusRepricePayload;
import com.example.marketboard.net.payload.plus.C2SPlusRequestBalancesPayload;
import com.example.marketboard.net.payload.plus.C2SPlusRequestConfigPayload;
import com.example.marketboard.net.payload.plus.C2SPlusRequestListPayload;
import com.example.marketboard.net.payload.plus.C2SPlusRequestMyListingsPayload;
import com.example.marketboard.net.payload.plus.C2SPlusSellPayload;
import com.example.marketboard.net.payload.plus.C2SPlusWithdrawPayload;

import java.util.List;
import java.util.UUID;

/**
 * Client -> server requests of the Market Board (+).
 */
public final class MarketBoardPlusClientNetworking {
    private MarketBoardPlusClientNetworking() {}

    public static void requestList(String query) {
        // A null query becomes an empty string before sending.
        Networking.sendToServer(new C2SPlusRequestListPayload(query == null ? "" : query));
    }

    public static void requestConfig() {
        Networking.sendToServer(new C2SPlusRequestConfigPayload());
    }

    /**
     * Asks for every currency balance at once, not one currency at a time.
     */
    public static void requestBalances() {
        Networking.sendToServer(new C2SPlusRequestBalancesPayload());
    }

    public static void requestMyListings() {
        Networking.sendToServer(new C2SPlusRequestMyListingsPayload());
    }

    public static void buy(UUID listingId) {
        Networking.sendToServer(new C2SPlusBuyPayload(listingId));
    }

    /**
     * The price list is passed unchanged. Empty or null entries are not filtered on this side.
     */
    public static void sell(int slot, int quantity, List<ClientMarketBoardPlusData.PriceEntry> price) {
        Networking.sendToServer(new C2SPlusSellPayload(slot, quantity, price));
    }

    /**
     * Names the currency to debit, since each currency keeps its own balance on the server.
     */
    public static void withdraw(String currencyId, long amount) {
        Networking.sendToServer(new C2SPlusWithdrawPayload(currencyId, amount));
    }

    public static void remove(UUID listingId) {
        Networking.sendToServer(new C2SPlusRemovePayload(listingId));
    }

    /**
     * Sends a replacement price list. On the server, updatePrice rejects a null or empty list.
     */
    public static void reprice(UUID listingId, List<ClientMarketBoardPlusData.PriceEntry> price) {
        Networking.sendToServer(new C2SPlusRepricePayload(listingId, price));
    }
}

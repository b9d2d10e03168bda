/*
 * Runs the client's per-tick work: it registers a listener on the NeoForge game event bus that
 * forwards each post-tick client event to ClientPacketHandlers.clientTick().
 */
package com.example.marketboard.client;

import com.example.marketboard.net.ClientPacketHandlers;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.common.NeoForge;

public final class MarketBoardClient {
    private MarketBoardClient() {}

    public static void init(IEventBus modBus) {
        NeoForge.EVENT_BUS.addListener(MarketBoardClient::onClientTick);
    }

    private static void onClientTick(ClientTickEvent.Post e) {
        ClientPacketHandlers.clientTick();
    }
}

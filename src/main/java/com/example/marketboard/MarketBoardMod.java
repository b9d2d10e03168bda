/*
 * Acts as the mod's entry point and wires up listeners on two buses. Payload handler registration
 * goes on the mod bus, and command registration and player login go on the NeoForge game bus.
 * Client setup runs only on the client distribution. At login, both board states hand the player
 * what is waiting for them, and each one first prunes expired listings.
 */
package com.example.marketboard;

import com.example.marketboard.client.MarketBoardClient;
import com.example.marketboard.hv.MarketBoardPlusState;
import com.example.marketboard.hv.MarketBoardState;
import com.example.marketboard.net.Networking;

import net.minecraft.server.level.ServerPlayer;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

@Mod("marketboard")
public final class MarketBoardMod {

    public MarketBoardMod(IEventBus modBus, Dist dist) {
        modBus.addListener(Networking::onRegisterPayloadHandlers);
        NeoForge.EVENT_BUS.addListener(RegisterCommandsEvent.class, e -> MarketBoardCommands.register(e.getDispatcher()));
        NeoForge.EVENT_BUS.addListener(PlayerEvent.PlayerLoggedInEvent.class, MarketBoardMod::onLogin);

        // Keeps client-only classes from being loaded on a dedicated server.
        if (dist.isClient()) MarketBoardClient.init(modBus);
    }

    /** Hands a player what was queued for them while they were away or their inventory was full. */
    private static void onLogin(PlayerEvent.PlayerLoggedInEvent e) {
        // Only server-side players have state to deliver, so other entities are ignored.
        if (!(e.getEntity() instanceof ServerPlayer sp)) return;
        // Both states are created on demand if this is the first access since the server started.
        MarketBoardState.getAnyOverworld(sp.level().getServer()).deliverPending(sp);
        MarketBoardPlusState.getAnyOverworld(sp.level().getServer()).deliverPending(sp);
    }
}

/*
 * One boolean sent from server to client that picks between the two base board screens.
 */
package com.example.marketboard.net.payload;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/** Server -> client: open the market board screen (browse or manage). */
public record OpenScreenS2CPayload(boolean manage) implements CustomPacketPayload {
    /**
     * Shares its body layout with the (+) open payload, so only this id tells the two apart.
     */
    public static final CustomPacketPayload.Type<OpenScreenS2CPayload> TYPE =
            new CustomPacketPayload.Type<>(Identifier.fromNamespaceAndPath("marketboard", "open_screen_s2c"));

    /**
     * Written as a single byte; true asks for the manage view.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, OpenScreenS2CPayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.BOOL, OpenScreenS2CPayload::manage,
            OpenScreenS2CPayload::new
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}

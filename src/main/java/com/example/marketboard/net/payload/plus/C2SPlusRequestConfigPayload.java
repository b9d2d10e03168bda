/*
 * An empty request for the (+) configuration; like the other bodiless requests, it means something
 * only through its payload id.
 */
package com.example.marketboard.net.payload.plus;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/** Client -> server: ask for the (+) config (currencies, sound). */
public record C2SPlusRequestConfigPayload() implements CustomPacketPayload {
    public static final C2SPlusRequestConfigPayload INSTANCE = new C2SPlusRequestConfigPayload();

    public static final CustomPacketPayload.Type<C2SPlusRequestConfigPayload> TYPE =
            new CustomPacketPayload.Type<>(Identifier.fromNamespaceAndPath("marketboard", "c2s_plus_request_config"));

    /**
     * No body bytes are written, and each decode yields the single INSTANCE, which textual order
     * initialises before this field.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, C2SPlusRequestConfigPayload> STREAM_CODEC = StreamCodec.unit(INSTANCE);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}

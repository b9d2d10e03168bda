/*
 * Empty client-to-server request whose type id alone is the message.
 */
package com.example.marketboard.net.payload;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/** Client -> server: ask for the market config (currency, sound). */
public record C2SRequestConfigPayload() implements CustomPacketPayload {
    public static final C2SRequestConfigPayload INSTANCE = new C2SRequestConfigPayload();

    /**
     * A distinct type id is all that separates this request from the other empty ones.
     */
    public static final CustomPacketPayload.Type<C2SRequestConfigPayload> TYPE =
            new CustomPacketPayload.Type<>(Identifier.fromNamespaceAndPath("marketboard", "c2s_request_config"));

    /**
     * Writes nothing and decodes to the shared INSTANCE, so the packet body is empty.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, C2SRequestConfigPayload> STREAM_CODEC = StreamCodec.unit(INSTANCE);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}

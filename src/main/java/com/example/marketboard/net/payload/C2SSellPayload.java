/*
 * Carries three ints from client to server: an inventory slot, a quantity and a price.
 */
package com.example.marketboard.net.payload;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/** Client -> server: list items from an inventory slot at a price. */
public record C2SSellPayload(int slot, int quantity, int price) implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<C2SSellPayload> TYPE =
            new CustomPacketPayload.Type<>(Identifier.fromNamespaceAndPath("marketboard", "c2s_sell"));

    /**
     * Decoding reads slot, quantity and price in this order, so reordering these lines changes the
     * wire format for both sides; each is a VarInt of one to five bytes.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, C2SSellPayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT, C2SSellPayload::slot,
            ByteBufCodecs.VAR_INT, C2SSellPayload::quantity,
            ByteBufCodecs.VAR_INT, C2SSellPayload::price,
            C2SSellPayload::new
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}

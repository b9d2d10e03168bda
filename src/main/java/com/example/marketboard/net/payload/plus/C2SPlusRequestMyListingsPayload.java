/*
 * A bodiless request for the sender's own (+) listings; since nothing in the payload names a
 * player, the owner has to be worked out from the connection it arrives on.
 */
package com.example.marketboard.net.payload.plus;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/** Client -> server: ask for the player's own (+) listings. */
public record C2SPlusRequestMyListingsPayload() implements CustomPacketPayload {
    public static final C2SPlusRequestMyListingsPayload INSTANCE = new C2SPlusRequestMyListingsPayload();

    public static final CustomPacketPayload.Type<C2SPlusRequestMyListingsPayload> TYPE =
            new CustomPacketPayload.Type<>(Identifier.fromNamespaceAndPath("marketboard", "c2s_plus_request_my_listings"));

    /**
     * Relies on INSTANCE being set first; unit encodes nothing and decodes to that instance.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, C2SPlusRequestMyListingsPayload> STREAM_CODEC = StreamCodec.unit(INSTANCE);

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}

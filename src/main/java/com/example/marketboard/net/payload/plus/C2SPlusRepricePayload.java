/*
 * Sends a new price for an existing (+) listing: the listing UUID followed by a list of currency
 * and amount pairs. The pair codec is borrowed from C2SPlusSellPayload, so sell and reprice encode
 * a price the same way.
 */
package com.example.marketboard.net.payload.plus;

import com.example.marketboard.client.net.ClientMarketBoardPlusData;

import java.util.List;
import java.util.UUID;

import net.minecraft.core.UUIDUtil;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/** Client -> server: set a new multi-currency price on a (+) listing. */
public record C2SPlusRepricePayload(UUID listingId, List<ClientMarketBoardPlusData.PriceEntry> price) implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<C2SPlusRepricePayload> TYPE =
            new CustomPacketPayload.Type<>(Identifier.fromNamespaceAndPath("marketboard", "c2s_plus_reprice"));

    /**
     * The price goes out as a VarInt count and then each entry; reading
     * C2SPlusSellPayload.PRICE_CODEC initialises that class first, so the field is already set
     * when this codec is built.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, C2SPlusRepricePayload> STREAM_CODEC = StreamCodec.composite(
            UUIDUtil.STREAM_CODEC, C2SPlusRepricePayload::listingId,
            C2SPlusSellPayload.PRICE_CODEC.apply(ByteBufCodecs.list()), C2SPlusRepricePayload::price,
            C2SPlusRepricePayload::new
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}

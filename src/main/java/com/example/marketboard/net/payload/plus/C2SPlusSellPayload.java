/*
 * Asks the server to list part of an inventory slot at a price made of several currencies. The
 * record holds the slot index, how many items to take and the price entries in the order the rows
 * were filled, and PRICE_CODEC defines the bytes of one entry.
 */
package com.example.marketboard.net.payload.plus;

import com.example.marketboard.client.net.ClientMarketBoardPlusData;

import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/** Client -> server: list items from an inventory slot at a multi-currency price. */
public record C2SPlusSellPayload(int slot, int quantity, List<ClientMarketBoardPlusData.PriceEntry> price) implements CustomPacketPayload {
    // shared with C2SPlusRepricePayload
    public static final StreamCodec<RegistryFriendlyByteBuf, ClientMarketBoardPlusData.PriceEntry> PRICE_CODEC = StreamCodec.composite(
            ByteBufCodecs.STRING_UTF8, ClientMarketBoardPlusData.PriceEntry::currencyId,
            ByteBufCodecs.VAR_INT, ClientMarketBoardPlusData.PriceEntry::amount,
            ClientMarketBoardPlusData.PriceEntry::new
    );

    public static final CustomPacketPayload.Type<C2SPlusSellPayload> TYPE =
            new CustomPacketPayload.Type<>(Identifier.fromNamespaceAndPath("marketboard", "c2s_plus_sell"));

    /**
     * Wire order is slot, quantity, then the price list, and PRICE_CODEC sits above so it is
     * initialised first. One entry such as ("minecraft:emerald", 4) costs 1 length byte + 17
     * string bytes + 1 VarInt byte = 19 bytes.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, C2SPlusSellPayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT, C2SPlusSellPayload::slot,
            ByteBufCodecs.VAR_INT, C2SPlusSellPayload::quantity,
            PRICE_CODEC.apply(ByteBufCodecs.list()), C2SPlusSellPayload::price,
            C2SPlusSellPayload::new
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}

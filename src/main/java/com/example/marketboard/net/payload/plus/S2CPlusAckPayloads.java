/*
 * Groups the server's replies to the five (+) actions as nested records, so each reply keeps its
 * own payload id while sharing one file. Four replies have the same shape, a success flag then a
 * message, and encode to identical bytes for equal values. The withdraw reply instead names the
 * currency and how much moved. Their distinct ids are all that separates the flag-and-message
 * replies on the wire.
 */
package com.example.marketboard.net.payload.plus;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/** Server -> client: results of the (+) actions (buy, sell, remove, reprice, withdraw). */
public final class S2CPlusAckPayloads {

    /**
     * A private constructor, because the class only holds the nested records and is not
     * instantiated anywhere in the shown code.
     */
    private S2CPlusAckPayloads() {}

    /**
     * Reply to a buy: ok carries success or failure and msg the text that goes with it.
     */
    public record BuyAck(boolean ok, String msg) implements CustomPacketPayload {
        public static final CustomPacketPayload.Type<BuyAck> TYPE =
                new CustomPacketPayload.Type<>(Identifier.fromNamespaceAndPath("marketboard", "s2c_plus_buy_ack"));

        /**
         * Bool then UTF-8 string, the same bytes a SellAck or S2CSellAckPayload would produce for
         * equal values; only TYPE distinguishes them.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, BuyAck> STREAM_CODEC = StreamCodec.composite(
                ByteBufCodecs.BOOL, BuyAck::ok,
                ByteBufCodecs.STRING_UTF8, BuyAck::msg,
                BuyAck::new
        );

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    /**
     * Reply to a (+) sell; its id differs from S2CSellAckPayload's, so a receiver can tell a (+)
     * sell reply from the plain one even though the bytes match.
     */
    public record SellAck(boolean ok, String msg) implements CustomPacketPayload {
        public static final CustomPacketPayload.Type<SellAck> TYPE =
                new CustomPacketPayload.Type<>(Identifier.fromNamespaceAndPath("marketboard", "s2c_plus_sell_ack"));

        public static final StreamCodec<RegistryFriendlyByteBuf, SellAck> STREAM_CODEC = StreamCodec.composite(
                ByteBufCodecs.BOOL, SellAck::ok,
                ByteBufCodecs.STRING_UTF8, SellAck::msg,
                SellAck::new
        );

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    /**
     * Reply to a remove request, with the same flag-then-message layout.
     */
    public record RemoveAck(boolean ok, String msg) implements CustomPacketPayload {
        public static final CustomPacketPayload.Type<RemoveAck> TYPE =
                new CustomPacketPayload.Type<>(Identifier.fromNamespaceAndPath("marketboard", "s2c_plus_remove_ack"));

        public static final StreamCodec<RegistryFriendlyByteBuf, RemoveAck> STREAM_CODEC = StreamCodec.composite(
                ByteBufCodecs.BOOL, RemoveAck::ok,
                ByteBufCodecs.STRING_UTF8, RemoveAck::msg,
                RemoveAck::new
        );

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    /**
     * Reply to a reprice, with the same flag-then-message layout.
     */
    public record RepriceAck(boolean ok, String msg) implements CustomPacketPayload {
        public static final CustomPacketPayload.Type<RepriceAck> TYPE =
                new CustomPacketPayload.Type<>(Identifier.fromNamespaceAndPath("marketboard", "s2c_plus_reprice_ack"));

        public static final StreamCodec<RegistryFriendlyByteBuf, RepriceAck> STREAM_CODEC = StreamCodec.composite(
                ByteBufCodecs.BOOL, RepriceAck::ok,
                ByteBufCodecs.STRING_UTF8, RepriceAck::msg,
                RepriceAck::new
        );

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    /**
     * Has no success flag: the currency id and the moved count are the whole answer.
     */
    public record WithdrawResult(String currencyId, long moved) implements CustomPacketPayload {
        public static final CustomPacketPayload.Type<WithdrawResult> TYPE =
                new CustomPacketPayload.Type<>(Identifier.fromNamespaceAndPath("marketboard", "s2c_plus_withdraw_result"));

        /**
         * Currency id, then moved as a VarLong, so a moved count of 0 still costs one byte.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, WithdrawResult> STREAM_CODEC = StreamCodec.composite(
                ByteBufCodecs.STRING_UTF8, WithdrawResult::currencyId,
                ByteBufCodecs.VAR_LONG, WithdrawResult::moved,
                WithdrawResult::new
        );

        @Override
        public Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }
}

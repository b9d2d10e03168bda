/*
 * Sends the (+) setup to the client: the allowed currency ids, a list of icon stacks and a sound
 * switch. The ids and icons travel as two separate lists, each with its own length, so pairing
 * them by index depends on the sender building them to the same size.
 */
package com.example.marketboard.net.payload.plus;

import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;

/** Server -> client: (+) config (currency ids, their icons, sound). */
public record S2CPlusConfigPayload(List<String> currencyIds, List<ItemStack> currencyIcons, boolean soundEnabled) implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<S2CPlusConfigPayload> TYPE =
            new CustomPacketPayload.Type<>(Identifier.fromNamespaceAndPath("marketboard", "s2c_plus_config"));

    /**
     * OPTIONAL_STREAM_CODEC accepts empty stacks, so an icon entry may be ItemStack.EMPTY without
     * making the encode fail.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, S2CPlusConfigPayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.STRING_UTF8.apply(ByteBufCodecs.list()), S2CPlusConfigPayload::currencyIds,
            ItemStack.OPTIONAL_STREAM_CODEC.apply(ByteBufCodecs.list()), S2CPlusConfigPayload::currencyIcons,
            ByteBufCodecs.BOOL, S2CPlusConfigPayload::soundEnabled,
            S2CPlusConfigPayload::new
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}

/*
 * Carries a currency item stack, a currency id string and a sound flag from server to client.
 */
package com.example.marketboard.net.payload;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;

/** Server -> client: market config (currency stack and id, sound). */
public record S2CConfigPayload(ItemStack currencyStack, String currencyId, boolean soundEnabled) implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<S2CConfigPayload> TYPE =
            new CustomPacketPayload.Type<>(Identifier.fromNamespaceAndPath("marketboard", "s2c_config"));

    /**
     * OPTIONAL_STREAM_CODEC, unlike ItemStack.STREAM_CODEC in the list entries, accepts
     * ItemStack.EMPTY and writes it as a zero count. Fields are read back in the order stack, id,
     * flag.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, S2CConfigPayload> STREAM_CODEC = StreamCodec.composite(
            ItemStack.OPTIONAL_STREAM_CODEC, S2CConfigPayload::currencyStack,
            ByteBufCodecs.STRING_UTF8, S2CConfigPayload::currencyId,
            ByteBufCodecs.BOOL, S2CConfigPayload::soundEnabled,
            S2CConfigPayload::new
    );

    @Override
    public Type<? extends CustomPacketPayload> type() {
        return TYPE;
    }
}

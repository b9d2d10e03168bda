// Stand-in for Minecraft 1.21.11's FriendlyByteBuf: a view of a netty ByteBuf that payload codecs write to.
package net.minecraft.network;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.DuplicatedByteBuf;

public class FriendlyByteBuf extends DuplicatedByteBuf {
    public FriendlyByteBuf(ByteBuf source) {
        super(source);
    }
}

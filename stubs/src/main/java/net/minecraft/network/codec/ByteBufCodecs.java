// Stand-in for Minecraft 1.21.11's ByteBufCodecs: the codecs the mod's payloads use, on netty's ByteBuf.
package net.minecraft.network.codec;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.IntFunction;

import io.netty.buffer.ByteBuf;

public interface ByteBufCodecs {
    int MAX_STRING_BYTES = 32767 * 3;

    StreamCodec<ByteBuf, Boolean> BOOL = new StreamCodec<>() {
        @Override
        public Boolean decode(ByteBuf buf) { return buf.readBoolean(); }

        @Override
        public void encode(ByteBuf buf, Boolean value) { buf.writeBoolean(value); }
    };

    /** Seven bits a byte, low bits first, the high bit set on every byte but the last. */
    StreamCodec<ByteBuf, Long> VAR_LONG = new StreamCodec<>() {
        @Override
        public Long decode(ByteBuf buf) {
            long value = 0;
            for (int shift = 0; shift < 70; shift += 7) {
                byte b = buf.readByte();
                value |= (long) (b & 0x7F) << shift;
                if ((b & 0x80) == 0) return value;
            }
            throw new IllegalStateException("VarLong too big");
        }

        @Override
        public void encode(ByteBuf buf, Long value) {
            long v = value;
            while ((v & ~0x7FL) != 0) {
                buf.writeByte((int) (v & 0x7F) | 0x80);
                v >>>= 7;
            }
            buf.writeByte((int) v);
        }
    };

    /**
     * Built on VAR_LONG, so decoding accepts up to ten bytes and keeps only the low 32 bits,
     * whereas Minecraft's VarInt throws after five bytes; encoding matches, with -1 giving FF FF
     * FF FF 0F.
     */
    StreamCodec<ByteBuf, Integer> VAR_INT = VAR_LONG.map(Long::intValue, v -> v & 0xFFFFFFFFL);

    /**
     * Only the UTF-8 byte count is limited here, to 3 × 32767; Minecraft also rejects a string of
     * more than 32767 characters, so 40000 ASCII letters pass here but fail there.
     */
    StreamCodec<ByteBuf, String> STRING_UTF8 = new StreamCodec<>() {
        @Override
        public String decode(ByteBuf buf) {
            int len = VAR_INT.decode(buf);
            if (len > MAX_STRING_BYTES) throw new IllegalStateException("String too long: " + len);
            byte[] bytes = new byte[len];
            buf.readBytes(bytes);
            return new String(bytes, StandardCharsets.UTF_8);
        }

        @Override
        public void encode(ByteBuf buf, String value) {
            byte[] bytes = value.getBytes(StandardCharsets.UTF_8);
            if (bytes.length > MAX_STRING_BYTES) throw new IllegalStateException("String too long: " + bytes.length);
            VAR_INT.encode(buf, bytes.length);
            buf.writeBytes(bytes);
        }
    };

    static <B extends ByteBuf, V> StreamCodec.CodecOperation<B, V, List<V>> list() {
        return element -> new StreamCodec<>() {
            @Override
            public List<V> decode(B buf) {
                int n = VAR_INT.decode(buf);
                List<V> out = new ArrayList<>(n);
                for (int i = 0; i < n; i++) out.add(element.decode(buf));
                return out;
            }

            @Override
            public void encode(B buf, List<V> value) {
                VAR_INT.encode(buf, value.size());
                for (V v : value) element.encode(buf, v);
            }
        };
    }

    static <B extends ByteBuf, K, V, M extends Map<K, V>> StreamCodec<B, M> map(IntFunction<? extends M> factory,
            StreamCodec<? super B, K> keyCodec, StreamCodec<? super B, V> valueCodec) {
        return new StreamCodec<>() {
            @Override
            public M decode(B buf) {
                int n = VAR_INT.decode(buf);
                M out = factory.apply(n);
                for (int i = 0; i < n; i++) {
                    K k = keyCodec.decode(buf);
                    out.put(k, valueCodec.decode(buf));
                }
                return out;
            }

            @Override
            public void encode(B buf, M value) {
                VAR_INT.encode(buf, value.size());
                for (Map.Entry<K, V> e : value.entrySet()) {
                    keyCodec.encode(buf, e.getKey());
                    valueCodec.encode(buf, e.getValue());
                }
            }
        };
    }
}

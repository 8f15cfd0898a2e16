// Stand-in for the host (Minecraft): stream codecs for plain values.
package net.minecraft.network.codec;

import io.netty.buffer.ByteBuf;

import java.nio.charset.StandardCharsets;
import java.util.Optional;

public interface ByteBufCodecs {
	StreamCodec<ByteBuf, Integer> VAR_INT = StreamCodec.of(ByteBufCodecs::writeVarInt, ByteBufCodecs::readVarInt);
	StreamCodec<ByteBuf, byte[]> BYTE_ARRAY = StreamCodec.of((buf, bytes) -> {
		writeVarInt(buf, bytes.length);
		buf.writeBytes(bytes);
	}, buf -> {
		byte[] bytes = new byte[readVarInt(buf)];
		buf.readBytes(bytes);
		return bytes;
	});
	/**
	 * Minecraft caps this at 32767 characters; here, none.
	 */
	StreamCodec<ByteBuf, String> STRING_UTF8 = StreamCodec.of(
			(buf, text) -> BYTE_ARRAY.encode(buf, text.getBytes(StandardCharsets.UTF_8)),
			buf -> new String(BYTE_ARRAY.decode(buf), StandardCharsets.UTF_8));

	static <V> StreamCodec<ByteBuf, Optional<V>> optional(StreamCodec<ByteBuf, V> codec) {
		return StreamCodec.of((buf, value) -> {
			buf.writeBoolean(value.isPresent());
			value.ifPresent(present -> codec.encode(buf, present));
		}, buf -> buf.readBoolean() ? Optional.of(codec.decode(buf)) : Optional.empty());
	}

	private static void writeVarInt(ByteBuf buf, int value) {
		while ((value & ~0x7F) != 0) {
			buf.writeByte(value & 0x7F | 0x80);
			value >>>= 7;
		}
		buf.writeByte(value);
	}

	/**
	 * Unlike Minecraft's, which throws after five bytes, this loop has no byte limit.
	 */
	private static int readVarInt(ByteBuf buf) {
		int value = 0;
		int shift = 0;
		byte b;
		do {
			b = buf.readByte();
			value |= (b & 0x7F) << shift;
			shift += 7;
		} while ((b & 0x80) != 0);
		return value;
	}
}

package me.oswald.paintingmaker.network.payload;

import io.netty.buffer.ByteBuf;

import me.oswald.paintingmaker.PaintingmakerConstants;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/**
 * Either direction: one chunk of image bytes for content identified by {@code hash}. The same
 * payload is used for client-to-server uploads and server-to-client transfers; see
 * {@link me.oswald.paintingmaker.network.ImageTransferSession} for how chunks are produced and
 * reassembled.
 */
public record ImageChunkPayload(String hash, int index, int total, byte[] data) implements CustomPacketPayload {

	public static final Identifier ID = Identifier.fromNamespaceAndPath(PaintingmakerConstants.MOD_ID, "image_chunk");
	public static final Type<ImageChunkPayload> TYPE = new Type<>(ID);
	public static final StreamCodec<ByteBuf, ImageChunkPayload> CODEC = StreamCodec.composite(
			ByteBufCodecs.STRING_UTF8, ImageChunkPayload::hash,
			ByteBufCodecs.VAR_INT, ImageChunkPayload::index,
			ByteBufCodecs.VAR_INT, ImageChunkPayload::total,
			ByteBufCodecs.BYTE_ARRAY, ImageChunkPayload::data,
			ImageChunkPayload::new
	);

	@Override
	public Type<? extends CustomPacketPayload> type() {
		return TYPE;
	}
}

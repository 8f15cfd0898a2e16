/*
 * Client-to-server request that carries only a painting's entity id; the server removes that
 * painting's stored hash and sends tracking clients an empty-hash SetImagePayload.
 */
package me.oswald.paintingmaker.network.payload;

import io.netty.buffer.ByteBuf;

import me.oswald.paintingmaker.PaintingmakerConstants;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/** C2S: remove the custom image from a painting, reverting to vanilla art. */
public record ClearImagePayload(int entityId) implements CustomPacketPayload {

	public static final Identifier ID = Identifier.fromNamespaceAndPath(PaintingmakerConstants.MOD_ID, "clear_image");
	public static final Type<ClearImagePayload> TYPE = new Type<>(ID);
	/**
	 * The entity id is written as a VarInt, so small ids take one byte, and decoding rebuilds the
	 * record through its constructor.
	 */
	public static final StreamCodec<ByteBuf, ClearImagePayload> CODEC = StreamCodec.composite(
			ByteBufCodecs.VAR_INT, ClearImagePayload::entityId,
			ClearImagePayload::new
	);

	@Override
	public Type<? extends CustomPacketPayload> type() {
		return TYPE;
	}
}

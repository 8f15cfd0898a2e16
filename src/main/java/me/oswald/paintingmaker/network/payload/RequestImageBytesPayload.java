package me.oswald.paintingmaker.network.payload;

import io.netty.buffer.ByteBuf;

import me.oswald.paintingmaker.PaintingmakerConstants;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/** Either direction: "send me the image bytes for this hash" — used by a client that knows the hash from {@link SetImagePayload} but not the bytes yet, and, in the other direction, by a server asking a client to upload bytes it just sent an {@link AssignImagePayload} for but isn't cached yet. */
public record RequestImageBytesPayload(String hash) implements CustomPacketPayload {

	public static final Identifier ID = Identifier.fromNamespaceAndPath(PaintingmakerConstants.MOD_ID, "request_image_bytes");
	public static final Type<RequestImageBytesPayload> TYPE = new Type<>(ID);
	public static final StreamCodec<ByteBuf, RequestImageBytesPayload> CODEC = StreamCodec.composite(
			ByteBufCodecs.STRING_UTF8, RequestImageBytesPayload::hash,
			RequestImageBytesPayload::new
	);

	@Override
	public Type<? extends CustomPacketPayload> type() {
		return TYPE;
	}
}

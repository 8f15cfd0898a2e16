package me.oswald.paintingmaker.network.payload;

import io.netty.buffer.ByteBuf;

import me.oswald.paintingmaker.PaintingmakerConstants;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/** C2S: attach or change the custom image on a painting. Carries only the entity id + a content hash — never image bytes — so this packet stays tiny regardless of image size; bytes follow separately via {@link RequestImageBytesPayload} only if the server doesn't already have them cached. */
public record AssignImagePayload(int entityId, String hash) implements CustomPacketPayload {

	public static final Identifier ID = Identifier.fromNamespaceAndPath(PaintingmakerConstants.MOD_ID, "assign_image");
	public static final Type<AssignImagePayload> TYPE = new Type<>(ID);
	public static final StreamCodec<ByteBuf, AssignImagePayload> CODEC = StreamCodec.composite(
			ByteBufCodecs.VAR_INT, AssignImagePayload::entityId,
			ByteBufCodecs.STRING_UTF8, AssignImagePayload::hash,
			AssignImagePayload::new
	);

	@Override
	public Type<? extends CustomPacketPayload> type() {
		return TYPE;
	}
}

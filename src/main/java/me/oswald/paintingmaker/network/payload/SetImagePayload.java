package me.oswald.paintingmaker.network.payload;

import io.netty.buffer.ByteBuf;

import me.oswald.paintingmaker.PaintingmakerConstants;

import java.util.Optional;

import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;

/** S2C: apply (or clear, on empty hash) the synced image on a specific painting entity. Carries a hash only; clients fetch bytes separately via {@link RequestImageBytesPayload} if they don't already have that hash cached. */
public record SetImagePayload(int entityId, Optional<String> hash) implements CustomPacketPayload {

	public static final Identifier ID = Identifier.fromNamespaceAndPath(PaintingmakerConstants.MOD_ID, "set_image");
	public static final Type<SetImagePayload> TYPE = new Type<>(ID);
	public static final StreamCodec<ByteBuf, SetImagePayload> CODEC = StreamCodec.composite(
			ByteBufCodecs.VAR_INT, SetImagePayload::entityId,
			ByteBufCodecs.optional(ByteBufCodecs.STRING_UTF8), SetImagePayload::hash,
			SetImagePayload::new
	);

	@Override
	public Type<? extends CustomPacketPayload> type() {
		return TYPE;
	}
}

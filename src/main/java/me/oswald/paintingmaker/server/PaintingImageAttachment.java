package me.oswald.paintingmaker.server;

import com.mojang.serialization.Codec;

import me.oswald.paintingmaker.PaintingmakerConstants;

import net.fabricmc.fabric.api.attachment.v1.AttachmentRegistry;
import net.fabricmc.fabric.api.attachment.v1.AttachmentType;
import net.minecraft.resources.Identifier;

/**
 * Server-authoritative content hash of a painting's custom image, stored as a persistent entity
 * attachment so it is saved and loaded with the painting.
 */
public final class PaintingImageAttachment {

	public static final AttachmentType<String> IMAGE_HASH = AttachmentRegistry.create(
			Identifier.fromNamespaceAndPath(PaintingmakerConstants.MOD_ID, "image_hash"),
			builder -> builder.persistent(Codec.STRING)
	);

	private PaintingImageAttachment() {}

	/** Forces class loading so {@link #IMAGE_HASH} is registered before any entity data loads. */
	public static void touch() {}
}

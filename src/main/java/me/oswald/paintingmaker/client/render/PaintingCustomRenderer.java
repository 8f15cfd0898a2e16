/*
 * Draws a player-chosen image over a painting. It looks up the hash bound to the painting's entity
 * id, then the ready texture for that hash, and returns without drawing if either is missing, for
 * example while the texture is still decoding. The pose is turned to the painting's facing and the
 * image is center-cropped to the painting's aspect. It is then emitted as one textured quad per
 * block of the painting, each lit separately and pushed slightly off the painting surface.
 */
package me.oswald.paintingmaker.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.state.PaintingRenderState;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.world.entity.decoration.painting.PaintingVariant;

public final class PaintingCustomRenderer {
	/**
	 * Depth of every overlay vertex along local z; the normal points toward -z.
	 */
	private static final float OVERLAY_Z = -0.033f;

	private PaintingCustomRenderer() {
	}

	public static void renderOverlay(PaintingRenderState state, PoseStack poseStack, SubmitNodeCollector collector) {
		PaintingVariant variant = state.variant;
		if (variant == null) return;
		int entityId = ((PaintingRenderStateExtension) state).paintingmaker$getEntityId();
		String hash = PaintingTextureManager.INSTANCE.getHashForEntity(entityId);
		if (hash == null) return;

		PaintingTextureManager.ReadyTexture texture = PaintingTextureManager.INSTANCE.getReadyTexture(hash);
		if (texture == null) return;

		int width = variant.width();
		int height = variant.height();

		poseStack.pushPose();
		// The angle is 180 minus 90 per direction step: data value 0 gives 180 degrees, 1 gives
		// 90, 2 gives 0 and 3 gives -90.
		poseStack.mulPose(Axis.YP.rotationDegrees(180 - state.direction.get2DDataValue() * 90));

		RenderType renderType = RenderTypes.entitySolidZOffsetForward(texture.id());
		float[] uv = centerCropUv(texture.width(), texture.height(), width, height);

		submitFrontQuad(poseStack, collector, renderType, width, height, uv, state.lightCoordsPerBlock);

		poseStack.popPose();
	}

	/**
	 * Compute a center-crop UV region for the source image relative to the painting aspect.
	 * Returns {@code [u0, v0, u1, v1]}.
	 */
	private static float[] centerCropUv(int imageWidth, int imageHeight, int paintingWidth, int paintingHeight) {
		// Example: a 200x100 image has aspect 2 and a 1x1 painting has aspect 1. The visible
		// fraction is 0.5 with margin 0.25, so u runs from 0.25 to 0.75 and v stays 0 to 1.
		float imageAspect = (float) imageWidth / imageHeight;
		float paintingAspect = (float) paintingWidth / paintingHeight;

		float u0 = 0;
		float v0 = 0;
		float u1 = 1;
		float v1 = 1;

		/*
		 * If the image is wider than the painting, crop left and right.
		 * If it is taller, crop top and bottom.
		 */
		if (imageAspect > paintingAspect) {
			float visibleFraction = paintingAspect / imageAspect;
			float margin = (1 - visibleFraction) / 2f;
			u0 = margin;
			u1 = 1 - margin;
		} else if (imageAspect < paintingAspect) {
			float visibleFraction = imageAspect / paintingAspect;
			float margin = (1 - visibleFraction) / 2f;
			v0 = margin;
			v1 = 1 - margin;
		}
		return new float[]{u0, v0, u1, v1};
	}

	private static void submitFrontQuad(
			PoseStack poseStack,
			SubmitNodeCollector collector,
			RenderType renderType,
			int width,
			int height,
			float[] uv,
			int[] lightCoordsPerBlock
	) {
		collector.submitCustomGeometry(poseStack, renderType, (pose, buffer) -> {
			float offsetX = -width / 2F;
			float offsetY = -height / 2F;
			float u0 = uv[0];
			float v0 = uv[1];
			float u1 = uv[2];
			float v1 = uv[3];
			// Per-block light is used only when the array holds exactly one value per segment;
			// otherwise every segment gets the same fixed light value.
			boolean hasPerSegmentLight = lightCoordsPerBlock.length == width * height;

			for (int segmentX = 0; segmentX < width; segmentX++) {
				for (int segmentY = 0; segmentY < height; segmentY++) {
					// x0 is each segment's right edge and x1 its left, and y0 its top and y1 its
					// bottom.
					float x0 = offsetX + (segmentX + 1);
					float x1 = offsetX + segmentX;
					float y0 = offsetY + (segmentY + 1);
					float y1 = offsetY + segmentY;
					// Light is read row by row in y, indexed as segmentX + segmentY * width.
					int lightCoords = hasPerSegmentLight ? lightCoordsPerBlock[segmentX + segmentY * width] : 15728880;
					// Texture coordinates run backwards across segments. With width 2 and u from 0
					// to 1, segment 0 spans u 1.0 to 0.5 and segment 1 spans 0.5 to 0.0; v is
					// reversed the same way over height.
					float segU0 = u0 + (u1 - u0) * (width - segmentX) / width;
					float segU1 = u0 + (u1 - u0) * (width - (segmentX + 1)) / width;
					float segV0 = v0 + (v1 - v0) * (height - segmentY) / height;
					float segV1 = v0 + (v1 - v0) * (height - (segmentY + 1)) / height;
					// The four corners go in the order right-bottom, left-bottom, left-top,
					// right-top, each paired with the matching crop coordinate.
					vertex(pose, buffer, x0, y1, segU1, segV0, lightCoords);
					vertex(pose, buffer, x1, y1, segU0, segV0, lightCoords);
					vertex(pose, buffer, x1, y0, segU0, segV1, lightCoords);
					vertex(pose, buffer, x0, y0, segU1, segV1, lightCoords);
				}
			}
		});
	}

	private static void vertex(PoseStack.Pose pose, VertexConsumer buffer, float x, float y, float u, float v, int lightCoords) {
		// Opaque white color leaves the texture colors unchanged, and NO_OVERLAY disables the hurt
		// tint.
		buffer.addVertex(pose, x, y, OVERLAY_Z)
				.setColor(0xFF_FF_FF_FF)
				.setUv(u, v)
				.setOverlay(OverlayTexture.NO_OVERLAY)
				.setLight(lightCoords)
				.setNormal(pose, 0f, 0f, -1f);
	}
}

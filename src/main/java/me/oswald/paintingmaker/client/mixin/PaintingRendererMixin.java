package me.oswald.paintingmaker.client.mixin;

import com.mojang.blaze3d.vertex.PoseStack;

import me.oswald.paintingmaker.client.render.PaintingCustomRenderer;
import me.oswald.paintingmaker.client.render.PaintingRenderStateExtension;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.PaintingRenderer;
import net.minecraft.client.renderer.entity.state.PaintingRenderState;
import net.minecraft.client.renderer.state.CameraRenderState;
import net.minecraft.world.entity.decoration.painting.Painting;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(PaintingRenderer.class)
public class PaintingRendererMixin {
	/**
	 * Stores the painting's entity id on its render state, so the overlay can look up its image.
	 */
	@Inject(method = "extractRenderState", at = @At("TAIL"))
	private void paintingmaker$storeEntityId(Painting painting, PaintingRenderState state, float partialTick, CallbackInfo ci) {
		((PaintingRenderStateExtension) state).paintingmaker$setEntityId(painting.getId());
	}

	/**
	 * Draws the custom image over the painting once the vanilla painting is submitted.
	 */
	@Inject(method = "submit", at = @At("TAIL"))
	private void paintingmaker$submitOverlay(PaintingRenderState state, PoseStack poseStack, SubmitNodeCollector collector,
			CameraRenderState camera, CallbackInfo ci) {
		PaintingCustomRenderer.renderOverlay(state, poseStack, collector);
	}
}

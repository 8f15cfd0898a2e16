// Stand-in for the host (Minecraft): the painting renderer; it fills the render state and submits no vanilla art.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.state.PaintingRenderState;
import net.minecraft.client.renderer.state.CameraRenderState;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.decoration.painting.Painting;
import net.minecraft.world.phys.Vec3;

public class PaintingRenderer {
	public void extractRenderState(Painting painting, PaintingRenderState state, float partialTick) {
		state.variant = painting.getVariant();
		state.direction = painting.getDirection();
		int width = state.variant.width();
		int height = state.variant.height();
		boolean alongX = state.direction == Direction.NORTH || state.direction == Direction.SOUTH;
		Vec3 centre = painting.position();
		state.lightCoordsPerBlock = new int[width * height];
		for (int column = 0; column < width; column++) {
			for (int row = 0; row < height; row++) {
				double across = column + 0.5 - width / 2.0;
				int x = (int) Math.floor(centre.x() + (alongX ? across : 0));
				int y = (int) Math.floor(centre.y() + row + 0.5 - height / 2.0);
				int z = (int) Math.floor(centre.z() + (alongX ? 0 : across));
				state.lightCoordsPerBlock[column + row * width] = painting.level().getLightCoords(x, y, z);
			}
		}
	}

	/**
	 * Empty here, so no painting geometry is submitted; Minecraft's renderer submits the front,
	 * back and edges of the painting.
	 */
	public void submit(PaintingRenderState state, PoseStack poseStack, SubmitNodeCollector collector, CameraRenderState camera) {
	}
}

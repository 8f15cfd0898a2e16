// Stand-in for the host (Minecraft): what the painting renderer needs of a painting for one frame.
package net.minecraft.client.renderer.entity.state;

import net.minecraft.core.Direction;
import net.minecraft.world.entity.decoration.painting.PaintingVariant;

public class PaintingRenderState {
	public PaintingVariant variant;
	public Direction direction = Direction.NORTH;
	/** Packed light of each block the painting covers, indexed column + row * width. */
	public int[] lightCoordsPerBlock = new int[0];
}

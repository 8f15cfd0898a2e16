// Stand-in for the host (Minecraft): a painting hanging in a level.
package net.minecraft.world.entity.decoration.painting;

import net.minecraft.core.Direction;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class Painting extends Entity {
	private final PaintingVariant variant;
	private final Direction direction;

	public Painting(int id, Level level, Vec3 position, PaintingVariant variant, Direction direction) {
		super(id, level, position);
		this.variant = variant;
		this.direction = direction;
	}

	/**
	 * The game's getVariant returns a registry holder, not the variant.
	 */
	public PaintingVariant getVariant() {
		return variant;
	}

	public Direction getDirection() {
		return direction;
	}
}

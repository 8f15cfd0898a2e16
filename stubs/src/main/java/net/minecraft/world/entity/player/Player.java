// Stand-in for the host (Minecraft): a player.
package net.minecraft.world.entity.player;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class Player extends Entity {
	private boolean crouching;

	public Player(int id, Level level, Vec3 position) {
		super(id, level, position);
	}

	public boolean isCrouching() {
		return crouching;
	}

	/**
	 * Here crouching follows the shift key at once, without the game's pose update.
	 */
	public void setShiftKeyDown(boolean crouching) {
		this.crouching = crouching;
	}
}

// Stand-in for the host (Minecraft): a level and its entities, lit by one torch at the origin under an open sky.
package net.minecraft.world.level;

import java.util.Map;
import java.util.concurrent.ConcurrentSkipListMap;

import net.minecraft.world.entity.Entity;

public class Level {
	private static final int TORCH_LIGHT = 14;
	private static final int SKY_LIGHT = 15;

	/** Host: the entities by id. */
	public final Map<Integer, Entity> entities = new ConcurrentSkipListMap<>();
	private final boolean clientSide;

	public Level(boolean clientSide) {
		this.clientSide = clientSide;
	}

	public boolean isClientSide() {
		return clientSide;
	}

	public Entity getEntity(int id) {
		return entities.get(id);
	}

	/** Host: packed light of a block; the torch's light drops by one a block, counted along the axes. */
	public int getLightCoords(int x, int y, int z) {
		int blockLight = Math.max(0, TORCH_LIGHT - Math.abs(x) - Math.abs(y) - Math.abs(z));
		return blockLight << 4 | SKY_LIGHT << 20;
	}
}

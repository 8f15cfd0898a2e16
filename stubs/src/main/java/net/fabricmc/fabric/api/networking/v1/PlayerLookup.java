// Stand-in for the host (Fabric API): finds the players that see an entity.
package net.fabricmc.fabric.api.networking.v1;

import java.util.Collection;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

public final class PlayerLookup {
	private PlayerLookup() {
	}

	/** Every connected player in the entity's level tracks it: the stand-in world is small enough to be seen whole. */
	public static Collection<ServerPlayer> tracking(Entity entity) {
		if (!(entity.level() instanceof ServerLevel level)) {
			throw new IllegalArgumentException("Only server-side entities are tracked");
		}
		return level.getServer().players.stream().filter(player -> player.level() == level).toList();
	}
}

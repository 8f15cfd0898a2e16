// Stand-in for the host (Minecraft): the player as the server sees it.
package net.minecraft.server.level;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

public class ServerPlayer extends Player {
	private static final String NAME = "Player";

	public ServerPlayer(int id, ServerLevel level, Vec3 position) {
		super(id, level, position);
	}

	@Override
	public ServerLevel level() {
		return (ServerLevel) super.level();
	}

	/** The offline-mode id, derived from the name. */
	public UUID getUUID() {
		return UUID.nameUUIDFromBytes(("OfflinePlayer:" + NAME).getBytes(StandardCharsets.UTF_8));
	}

	public Component getName() {
		return Component.literal(NAME);
	}
}

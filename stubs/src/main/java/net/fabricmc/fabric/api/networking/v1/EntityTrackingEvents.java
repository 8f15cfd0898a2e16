// Stand-in for the host (Fabric API): fired when a player starts tracking an entity.
package net.fabricmc.fabric.api.networking.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

public final class EntityTrackingEvents {
	public static final Event<StartTracking> START_TRACKING = new Event<>(listeners -> (entity, player) -> {
		for (StartTracking listener : listeners) {
			listener.onStartTracking(entity, player);
		}
	});

	private EntityTrackingEvents() {
	}

	@FunctionalInterface
	public interface StartTracking {
		void onStartTracking(Entity trackedEntity, ServerPlayer player);
	}
}

// Stand-in for the host (Fabric API): registers the mod's key mappings with the game.
package net.fabricmc.fabric.api.client.keymapping.v1;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.client.KeyMapping;

public final class KeyMappingHelper {
	/** The registered mappings, which the host's console presses by name. */
	public static final List<KeyMapping> KEY_MAPPINGS = new CopyOnWriteArrayList<>();

	private KeyMappingHelper() {
	}

	public static KeyMapping registerKeyMapping(KeyMapping keyMapping) {
		KEY_MAPPINGS.add(keyMapping);
		return keyMapping;
	}
}

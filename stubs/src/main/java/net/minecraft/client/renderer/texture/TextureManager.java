// Stand-in for the host (Minecraft): keeps textures by id and frees them when released.
package net.minecraft.client.renderer.texture;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.resources.Identifier;

public class TextureManager {
	private final Map<Identifier, DynamicTexture> textures = new ConcurrentHashMap<>();

	public void register(Identifier id, DynamicTexture texture) {
		DynamicTexture old = textures.put(id, texture);
		if (old != null && old != texture) {
			old.close();
		}
	}

	public void release(Identifier id) {
		DynamicTexture texture = textures.remove(id);
		if (texture != null) {
			texture.close();
		}
	}

	/** Host: the texture registered under an id, or null. */
	public DynamicTexture getTexture(Identifier id) {
		return textures.get(id);
	}
}

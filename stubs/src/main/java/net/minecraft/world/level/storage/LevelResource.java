// Stand-in for the host (Minecraft): a folder inside the world's save.
package net.minecraft.world.level.storage;

public record LevelResource(String id) {
	public static final LevelResource DATA = new LevelResource("data");
}

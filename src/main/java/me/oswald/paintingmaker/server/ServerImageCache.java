package me.oswald.paintingmaker.server;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import me.oswald.paintingmaker.PaintingmakerConstants;
import me.oswald.paintingmaker.image.ImageStore;

import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.storage.LevelResource;

/**
 * Per-server (i.e. per-world) image cache directory under
 * {@code <world>/data/paintingmaker/paintings/}, bound lazily to each {@link MinecraftServer}.
 */
public final class ServerImageCache {

	private static final Map<MinecraftServer, ImageStore> STORES = new ConcurrentHashMap<>();

	private ServerImageCache() {}

	public static ImageStore get(MinecraftServer server) {
		return STORES.computeIfAbsent(server, s -> new ImageStore(
				s.getWorldPath(LevelResource.DATA).resolve(PaintingmakerConstants.MOD_ID).resolve("paintings")
		));
	}

	/** Drops the cache binding for a server that has shut down. */
	public static void forget(MinecraftServer server) {
		STORES.remove(server);
	}
}

package me.oswald.paintingmaker;

import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.nio.file.Path;

import me.oswald.paintingmaker.image.ImageStore;
import me.oswald.paintingmaker.server.ServerImageCache;

import net.minecraft.server.MinecraftServer;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ServerStopTest {
	@Test
	void stoppingTheServerForgetsItsImageStore(@TempDir Path world) throws Exception {
		new Paintingmaker().onInitialize();
		MinecraftServer server = new MinecraftServer(world);
		ImageStore store = ServerImageCache.get(server);
		assertSame(store, ServerImageCache.get(server));

		server.stop();

		assertNotSame(store, ServerImageCache.get(server));
	}
}

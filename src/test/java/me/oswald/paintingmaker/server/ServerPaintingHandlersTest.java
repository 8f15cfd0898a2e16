/*
 * Drives the mod's server-side handlers in this JVM. @BeforeAll runs the mod's initializer once so
 * that its receivers are registered. Each test then builds a server over a fresh temporary world
 * directory and hands payloads to ServerPlayNetworking.receive, as the host would. One test checks
 * that the per-server image store is reused until the server stops and is replaced after that. The
 * other leaves one upload unfinished, then sends a complete one for the same entity, and polls the
 * server until the entity carries the second image's hash.
 */
package me.oswald.paintingmaker.server;

import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import me.oswald.paintingmaker.Game;
import me.oswald.paintingmaker.Paintingmaker;
import me.oswald.paintingmaker.image.ImageStore;
import me.oswald.paintingmaker.image.ImageUtils;
import me.oswald.paintingmaker.network.payload.AssignImagePayload;
import me.oswald.paintingmaker.network.payload.ImageChunkPayload;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The server's handlers in this JVM, as the mod registers them, with payloads handed in as the host does. */
class ServerPaintingHandlersTest {
	@TempDir
	Path world;

	@BeforeAll
	static void load() {
		new Paintingmaker().onInitialize();
	}

	@Test
	void stoppingTheServerForgetsItsImageStore() throws Exception {
		MinecraftServer server = new MinecraftServer(world);
		ImageStore store = ServerImageCache.get(server);
		assertSame(store, ServerImageCache.get(server));

		server.stop();

		assertNotSame(store, ServerImageCache.get(server));
	}

	@Test
	void anUploadLeftUnfinishedDoesNotBlockTheNextAssign() throws Exception {
		MinecraftServer server = new MinecraftServer(world);
		ServerPlayer player = new ServerPlayer(0, server.level, new Vec3(0, 0, 0));
		String unfinished = ImageUtils.sha256Hex(new byte[]{1});
		ServerPlayNetworking.receive(new AssignImagePayload(1, unfinished), player);
		// This chunk declares a count of 2 but is the only one sent, so the upload stays open; the
		// next assign must not be blocked by it.
		ServerPlayNetworking.receive(new ImageChunkPayload(unfinished, 0, 2, new byte[]{1}), player);

		byte[] png = Game.png(20, 10, 1);
		String hash = ImageUtils.sha256Hex(png);
		ServerPlayNetworking.receive(new AssignImagePayload(1, hash), player);
		ServerPlayNetworking.receive(new ImageChunkPayload(hash, 0, 1, png), player);

		// The hash may reach the painting only on a later tick. The loop therefore ticks the
		// server every 20 ms and fails once 10 seconds have passed.
		long deadline = System.currentTimeMillis() + 10_000;
		while (!hash.equals(server.level.getEntity(1).getAttached(PaintingImageAttachment.IMAGE_HASH))) {
			assertTrue(System.currentTimeMillis() < deadline, "the second image was never put on the painting");
			Thread.sleep(20);
			server.tick();
		}
	}
}

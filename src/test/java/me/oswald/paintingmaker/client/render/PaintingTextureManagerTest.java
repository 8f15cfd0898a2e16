package me.oswald.paintingmaker.client.render;

import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import me.oswald.paintingmaker.Game;
import me.oswald.paintingmaker.client.io.ClientImageLibrary;

import net.minecraft.client.Minecraft;
import net.minecraft.server.MinecraftServer;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PaintingTextureManagerTest {
	@Test
	void aPaintingToldItsImageTwiceHoldsOneReference(@TempDir Path dir) throws Exception {
		String hash = Game.addToLibrary(dir, Game.png(20, 10, 1), "image");
		CountDownLatch decoded = new CountDownLatch(1);
		Minecraft client = new Minecraft(new MinecraftServer(dir.resolve("saves/world"))) {
			@Override
			public void execute(Runnable task) {
				super.execute(task);
				decoded.countDown();
			}
		};
		PaintingTextureManager textures = PaintingTextureManager.INSTANCE;
		textures.init(new ClientImageLibrary(dir.resolve("config/paintingmaker/library")), null);

		// As on a rejoin: the same image is told twice, then the painting is reset.
		textures.setEntityImage(1, hash);
		textures.setEntityImage(1, hash);
		textures.clearEntity(1);
		assertTrue(decoded.await(10, TimeUnit.SECONDS));
		client.tick();

		// Nothing references the image any more, so its decoded texture is not kept.
		assertNull(textures.getReadyTexture(hash));
	}
}

/*
 * Starts the mod in a game process of its own and checks its console output: both entrypoints
 * loaded, the render state mixin interface was applied, and the manager key opens its screen. A
 * second test runs data generation to completion and checks that it reported one created pack.
 */
package me.oswald.paintingmaker;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class LauncherTest {
	@Test
	void loadsTheModWithItsMixinsAndEntrypoints(@TempDir Path dir) throws Exception {
		try (Game game = Game.start(dir)) {
			String started = game.output();
			assertTrue(started.contains("Entrypoint main: me.oswald.paintingmaker.Paintingmaker"), started);
			assertTrue(started.contains("Entrypoint client: me.oswald.paintingmaker.client.PaintingmakerClient"), started);
			assertTrue(started.contains("PaintingRenderState, which implements [me.oswald.paintingmaker.client.render.PaintingRenderStateExtension]"), started);
			// The key mapping and the tick hook open the manager; the screenshot watcher made its folder.
			String answer = game.send("key key.paintingmaker.manage_paintings", "wait 2", "screen");
			assertTrue(answer.contains("Painting Images"), answer);
			assertTrue(Files.isDirectory(dir.resolve("screenshots")));
		}
	}

	@Test
	void dataGenerationCreatesOneEmptyPack(@TempDir Path dir) throws Exception {
		// Game.run waits for the process to exit, so the whole output is in hand when it is
		// checked.
		String out = Game.run(dir, "--datagen");
		assertTrue(out.contains("Entrypoint fabric-datagen: me.oswald.paintingmaker.client.PaintingmakerDataGenerator"), out);
		assertTrue(out.contains("1 pack(s) created"), out);
	}
}

/*
 * Fills a ClientImageCache to 256 files with increasing modification times, reads the oldest one,
 * then writes one more. It checks that the count stays at 256 and that the least recently used
 * file was dropped, not the one just read.
 */
package me.oswald.paintingmaker.client.io;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.FileTime;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ClientImageCacheTest {
	@Test
	void keepsAtMost256FilesDroppingTheOldest(@TempDir Path root) throws Exception {
		ClientImageCache cache = new ClientImageCache(root);
		for (int i = 0; i < 256; i++) {
			cache.write("image" + i, new byte[]{(byte) i});
			// Distinct, increasing times give an unambiguous age order, with image0 the oldest and
			// image1 next.
			Files.setLastModifiedTime(root.resolve("image" + i + ".png"), FileTime.fromMillis(1_000_000L + i));
		}
		// Reading an image makes it the most recently used.
		cache.read("image0");
		cache.write("image256", new byte[]{1});

		try (var files = Files.list(root)) {
			assertEquals(256, files.count());
		}
		assertTrue(cache.has("image0"));
		assertFalse(cache.has("image1"));
		assertTrue(cache.has("image256"));
	}
}

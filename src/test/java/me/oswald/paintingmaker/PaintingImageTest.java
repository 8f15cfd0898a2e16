/*
 * Drives a running game through its console to check the whole painting image flow. A crouching
 * use opens the picker, a clicked tile uploads the image, the server stores it under its hash and
 * tags the entity, and the client renders it. Each test seeds the library in a temporary game
 * directory before the game starts. It then polls commands such as entities and render with until,
 * because upload, storage and texture loading finish some ticks later. Other tests cover refused
 * uploads, reset, fetching a missing image, persistence across restarts, and the crop and lighting
 * of the drawn quads.
 */
package me.oswald.paintingmaker;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import me.oswald.paintingmaker.client.io.ClientImageLibrary;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PaintingImageTest {
	/**
	 * Captures a vertex's x, its y and its packed light from one line of a render answer; the
	 * third coordinate and the uv pair are matched but not kept.
	 */
	private static final Pattern VERTEX = Pattern.compile("  (\\S+) (\\S+) \\S+ uv \\S+ \\S+ light (\\d+)");

	@TempDir
	Path dir;

	/** Puts a 2:1 image in the library, the first tile of the picker after upload and reset. */
	private String addWideImage() throws Exception {
		return Game.addToLibrary(dir, Game.png(200, 100, 1), "wide");
	}

	/** Puts the first library image on the painting through its picker; returns the render once it shows. */
	private static String assign(Game game, int painting) throws Exception {
		// In the picker, tile 0 is Upload, tile 1 is Reset and tile 2 is the first library image,
		// so click 2 assigns that image.
		game.send("use " + painting + " crouch", "click 2");
		return game.until("paintingmaker:dynamic/", "render " + painting);
	}

	@Test
	void crouchingRightClickOnAPaintingOpensThePicker() throws Exception {
		Game.addToLibrary(dir, Game.png(10, 10, 1), "first");
		try (Game game = Game.start(dir)) {
			String answer = game.send("use 1", "use 0 crouch", "screen", "use 1 crouch", "screen");
			// Only the crouching use on painting 1 answers SUCCESS and opens a screen; the plain
			// use and the crouching use on entity 0 both pass, and no screen opens.
			assertTrue(answer.contains("> use 1\nPASS\n> use 0 crouch\nPASS\n> screen\nnone\n> use 1 crouch\nSUCCESS\n"), answer);
			assertTrue(answer.contains("[0] PaintingThumbnailWidget 'Upload'"), answer);
			assertTrue(answer.contains("[1] PaintingThumbnailWidget 'Reset'"), answer);
			assertTrue(answer.contains("[2] PaintingThumbnailWidget 'first'"), answer);
		}
	}

	@Test
	void aPickedImageIsUploadedStoredAndToldToTheClient() throws Exception {
		String hash = addWideImage();
		try (Game game = Game.start(dir)) {
			assertTrue(game.send("use 1 crouch", "click 2", "screen").contains("> screen\nnone"));
			game.until("1 1x1 at 0.0,0.0,2.0 paintingmaker:image_hash=" + hash, "entities");
			game.until("paintingmaker:dynamic/" + hash, "render 1");
			assertTrue(Files.exists(dir.resolve("saves/world/data/paintingmaker/paintings/" + hash + ".png")));
		}
	}

	@Test
	void outOfReachBadHashOrWrongBytesChangeNothing() throws Exception {
		Game.addToLibrary(dir, Game.png(20, 10, 1), "good");
		String tampered = Game.addToLibrary(dir, Game.png(20, 10, 2), "tampered");
		Files.write(dir.resolve("config/paintingmaker/library/" + tampered + ".png"), Game.png(20, 10, 3));
		new ClientImageLibrary(dir.resolve("config/paintingmaker/library")).add("NOT-A-HASH", Game.png(20, 10, 4), "bad hash");
		try (Game game = Game.start(dir)) {
			// Each attempt should fail for one reason: painting 3, 100 blocks off, is given the
			// good image; painting 1 is given the image whose file no longer matches its hash; and
			// painting 2 is given the one named NOT-A-HASH.
			game.send("use 3 crouch", "click 2", "use 1 crouch", "click 3", "use 2 crouch", "click 4");
			game.awaitLog("hash mismatch");
			String answer = game.send("wait 10", "entities");
			assertTrue(answer.contains("1 1x1 at 0.0,0.0,2.0 none\n2 4x2 at 0.0,0.0,3.0 none\n3 2x2 at 0.0,0.0,100.0 none"), answer);
		}
		// Checked after the game has closed: no attempt created the world's painting store at all.
		assertFalse(Files.exists(dir.resolve("saves/world/data/paintingmaker/paintings")));
	}

	@Test
	void uploadTileImportsThroughTheFilePicker() throws Exception {
		try (Game game = Game.start(dir)) {
			game.send("use 1 crouch", "click 0");
			game.awaitLog("Opening image file picker");
			assertTrue(game.send("screen").contains("Choose an Image for This Painting"));
		}
	}

	@Test
	void resetRemovesTheImageOnServerAndClient() throws Exception {
		addWideImage();
		try (Game game = Game.start(dir)) {
			assign(game, 1);
			game.send("use 1 crouch", "click 1");
			game.until("1 1x1 at 0.0,0.0,2.0 none", "entities");
			game.until("nothing submitted", "render 1");
		}
	}

	@Test
	void aClientFetchesAnImageItLacksAndShowsItOnEveryPaintingWaiting() throws Exception {
		String hash = addWideImage();
		try (Game game = Game.start(dir)) {
			assign(game, 1);
			assign(game, 2);
		}
		// The next client has the image in neither its library nor its cache.
		Files.move(dir.resolve("config/paintingmaker/library"), dir.resolve("elsewhere"));
		try (Game game = Game.start(dir)) {
			game.until("paintingmaker:dynamic/" + hash, "render 1");
			game.until("paintingmaker:dynamic/" + hash, "render 2");
		}
		// The fetched image was kept in the client cache, since the library had been moved away.
		assertTrue(Files.exists(dir.resolve("config/paintingmaker/cache/" + hash + ".png")));
	}

	@Test
	void anImageIsSavedWithTheWorldAndToldToAJoiningPlayer() throws Exception {
		String hash = addWideImage();
		try (Game game = Game.start(dir)) {
			assign(game, 1);
		}
		try (Game game = Game.start(dir)) {
			assertTrue(game.send("entities").contains("1 1x1 at 0.0,0.0,2.0 paintingmaker:image_hash=" + hash));
			game.until("paintingmaker:dynamic/" + hash, "render 1");
		}
	}

	@Test
	void theImageIsCentreCroppedOverThePaintingAndLitPerBlock() throws Exception {
		addWideImage();
		try (Game game = Game.start(dir)) {
			String square = assign(game, 1);
			// A 2:1 image on a 1x1 painting keeps the middle half of its width, u from 0.25 to
			// 0.75, and its full height.
			assertTrue(square.contains("uv 0.250 1.000") && square.contains("uv 0.750 0.000"), square);
			// Splitting on vertex lines gives one more piece than there are vertices, so 4
			// vertices means a single quad.
			assertEquals(4, square.split("\n  ").length - 1, square);

			// The 4x2 painting 3 blocks away: each block's quad has the light the stand-in's torch at
			// the origin gives that block.
			List<float[]> vertices = new ArrayList<>();
			for (Matcher vertex = VERTEX.matcher(assign(game, 2)); vertex.find(); ) {
				vertices.add(new float[]{Float.parseFloat(vertex.group(1)), Float.parseFloat(vertex.group(2)), Float.parseFloat(vertex.group(3))});
			}
			// The 4x2 painting is drawn as one quad per block: 8 quads of 4 vertices each.
			assertEquals(32, vertices.size());
			for (int quad = 0; quad < 8; quad++) {
				List<float[]> corners = vertices.subList(quad * 4, quad * 4 + 4);
				int x = (int) corners.stream().mapToDouble(corner -> corner[0]).min().getAsDouble();
				int y = (int) corners.stream().mapToDouble(corner -> corner[1]).min().getAsDouble();
				for (float[] corner : corners) {
					// Block light starts at 14 and drops by one for each block of |x|+|y| and for
					// the 3 blocks of depth; it is shifted into bits 4 and up, with sky light 15
					// at bit 20. For the block at x=1, y=0 that is (14-1-0-3)<<4 = 160 OR 15728640
					// = 15728800.
					assertEquals((14 - Math.abs(x) - Math.abs(y) - 3) << 4 | 15 << 20, (int) corner[2]);
				}
			}
			// Painting 3 was never given an image, so nothing is drawn for it.
			assertTrue(game.send("render 3").contains("nothing submitted"));
		}
	}
}

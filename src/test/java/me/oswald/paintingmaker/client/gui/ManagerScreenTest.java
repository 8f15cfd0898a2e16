/*
 * Opens the painting manager through its key mapping in a running game, then checks its layout and
 * actions against the console's screen and draw output and the library's index.json. Images are
 * added to the library before the game starts. The tests then cover paging six images at a time,
 * import opening the file picker, renaming by typing, deleting with the page kept in range,
 * auto-import of new screenshots, and how tiles are drawn.
 */
package me.oswald.paintingmaker.client.gui;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import me.oswald.paintingmaker.Game;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ManagerScreenTest {
	/**
	 * The tests follow this key with wait 2, so the screen is open before it is inspected.
	 */
	private static final String OPEN = "key key.paintingmaker.manage_paintings";

	@TempDir
	Path dir;

	/**
	 * Each image gets its own seed and so its own hash; display names run from "image 0" upward.
	 */
	private List<String> addImages(int count) throws Exception {
		List<String> hashes = new ArrayList<>();
		for (int i = 0; i < count; i++) {
			hashes.add(Game.addToLibrary(dir, Game.png(10, 10, i), "image " + i));
		}
		return hashes;
	}

	private String index() throws Exception {
		return Files.readString(dir.resolve("config/paintingmaker/library/index.json"));
	}

	@Test
	void showsSixImagesAPageWithPaging() throws Exception {
		addImages(7);
		try (Game game = Game.start(dir)) {
			String first = game.send(OPEN, "wait 2", "screen");
			assertTrue(first.contains("[0] PaintingThumbnailWidget 'image 0' 20,34 32x32\n[1] EditBox 'image 0'"), first);
			// Each row holds three widgets: the tile, the name box, and a third that click 2 uses
			// to delete in the delete test. So image 5's box is widget 1+3*5=16, and 19 is the
			// next-page button; the trailing \s makes the name end exactly there.
			assertTrue(first.contains("[16] EditBox 'image 5'\s"), first);
			assertTrue(first.contains("[19] Button '>'"), first);
			assertFalse(first.contains("image 6"), first);
			String second = game.send("click 19", "screen");
			assertTrue(second.contains("[1] EditBox 'image 6'"), second);
			assertTrue(second.contains("Button '<'"), second);
		}
	}

	@Test
	void importOpensTheFilePicker() throws Exception {
		try (Game game = Game.start(dir)) {
			String answer = game.send(OPEN, "wait 2", "click 0", "screen");
			// The import button shows as inactive once the picker has been asked to open.
			assertTrue(answer.contains("[0] Button 'Import Image...' 20,6 140x20 inactive"), answer);
			game.awaitLog("Opening image file picker");
		}
	}

	@Test
	void typingInANameBoxRenamesTheImageAtOnce() throws Exception {
		Game.addToLibrary(dir, Game.png(10, 10, 1), "a name longer than the thirty-two characters");
		try (Game game = Game.start(dir)) {
			assertTrue(game.send(OPEN, "wait 2", "screen").contains("EditBox 'a name longer than the thirty-two characters'"));
			// Typing into widget 1 alone renames the image: index.json already holds the new name,
			// with no confirm step.
			game.send("type 1 Sunset over the sea");
			assertTrue(index().contains("\"displayName\": \"Sunset over the sea\""), index());
		}
	}

	@Test
	void deleteRemovesTheImageAndClampsThePage() throws Exception {
		List<String> hashes = addImages(7);
		try (Game game = Game.start(dir)) {
			// Page two holds only image 6, and deleting it (widget 2) empties that page. The
			// screen falls back to page one, whose last box is image 5 and which has no
			// previous-page button.
			String answer = game.send(OPEN, "wait 2", "click 19", "click 2", "screen");
			assertTrue(answer.contains("[16] EditBox 'image 5'"), answer);
			assertFalse(answer.contains("Button '<'"), answer);
		}
		// Checked after the game closes: the deleted image's file and index entry are gone, and
		// its neighbour's entry remains.
		assertFalse(Files.exists(dir.resolve("config/paintingmaker/library/" + hashes.get(6) + ".png")));
		assertFalse(index().contains(hashes.get(6)));
		assertTrue(index().contains(hashes.get(5)));
	}

	@Test
	void newScreenshotsAreImportedAndOtherFilesSkipped() throws Exception {
		try (Game game = Game.start(dir)) {
			// Ten ticks pass first, so the files below are written while the game is already
			// running.
			game.send("wait 10");
			Files.write(dir.resolve("screenshots/2026-12-17_10.00.00.png"), Game.png(1024, 512, 1));
			Files.writeString(dir.resolve("screenshots/broken.png"), "no image");
			game.awaitLog("Auto-imported screenshot 2026-12-17_10.00.00.png");
			game.awaitLog("Couldn't auto-import screenshot broken.png");
			assertTrue(index().contains("\"displayName\": \"2026-12-17_10.00.00.png\""), index());
			assertFalse(index().contains("broken.png"));
		}
	}

	@Test
	void tilesShowTheirImageOnceReadyAPlaceholderBeforeAndActionTilesTheirLabels() throws Exception {
		String hash = addImages(1).get(0);
		String missing = Game.addToLibrary(dir, Game.png(10, 10, 99), "missing");
		// Its bytes are gone, so its texture never gets ready.
		Files.delete(dir.resolve("config/paintingmaker/library/" + missing + ".png"));
		try (Game game = Game.start(dir)) {
			game.send(OPEN, "wait 2");
			String manager = game.until("blit paintingmaker:dynamic/" + hash + " 22,36 50,64 uv 0.00,0.00 1.00,1.00", "draw");
			// The tile whose bytes were deleted is drawn as a plain fill at the second tile's
			// position instead of a blit.
			assertTrue(manager.contains("fill 22,76 50,104 ff4a4a4a"), manager);
			game.send("use 1 crouch");
			// Picker tiles sit at other coordinates and are 36 px across, against 28 px in the
			// manager.
			String picker = game.until("blit paintingmaker:dynamic/" + hash + " 195,42 231,78", "draw");
			assertTrue(picker.contains("text '+'"), picker);
			assertTrue(picker.contains("text 'Reset'"), picker);
		}
	}
}

/*
 * Checks ImageUtils on generated PNG and JPEG input. Large images are scaled to 512 on the longer
 * side with their aspect kept, while small ones are left unchanged. Non-images, empty input and
 * oversized input are refused, received bytes must be a PNG within the side limit, and hashes are
 * lowercase hex that the pattern accepts only in full.
 */
package me.oswald.paintingmaker.image;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.MessageDigest;

import javax.imageio.ImageIO;

import me.oswald.paintingmaker.Game;

import org.junit.jupiter.api.Test;

class ImageUtilsTest {
	@Test
	void scalesLargePngAndJpegDownKeepingAspectAndNamesThePngByItsHash() throws Exception {
		for (byte[] source : new byte[][]{Game.png(1200, 600, 1), jpeg(1200, 600)}) {
			ImageUtils.ProcessedImage processed = ImageUtils.process(source);
			BufferedImage stored = ImageIO.read(new ByteArrayInputStream(processed.pngBytes()));
			// 1200x600 scaled by 512/1200 gives 512x256 for both source formats.
			assertEquals(512, stored.getWidth());
			assertEquals(256, stored.getHeight());
			assertEquals(512, processed.width());
			// The stored bytes are PNG whatever the source was, and the hash is the SHA-256 of
			// exactly those bytes.
			assertEquals(0x89, processed.pngBytes()[0] & 0xFF);
			assertArrayEquals(MessageDigest.getInstance("SHA-256").digest(processed.pngBytes()),
					java.util.HexFormat.of().parseHex(processed.hash()));
			// Output of process passes the checks applied on the receiving side.
			assertDoesNotThrow(() -> ImageUtils.validateReceived(processed.pngBytes()));
		}
	}

	@Test
	void neverScalesUp() throws Exception {
		ImageUtils.ProcessedImage processed = ImageUtils.process(Game.png(40, 30, 1));
		assertEquals(40, processed.width());
		assertEquals(30, processed.height());
	}

	@Test
	void refusesWhatIsNoImageOrTooLarge() {
		assertThrows(ImageUtils.InvalidImageException.class, () -> ImageUtils.process("not an image".getBytes()));
		assertThrows(ImageUtils.InvalidImageException.class, () -> ImageUtils.process(new byte[0]));
		// A zero-filled array one byte over 8 MiB is refused as well.
		assertThrows(ImageUtils.InvalidImageException.class, () -> ImageUtils.process(new byte[8 * 1024 * 1024 + 1]));
	}

	@Test
	void receivedBytesMustBeASmallEnoughPng() throws Exception {
		// A JPEG fails the signature check, and a PNG 513 px wide is one pixel over the side
		// limit.
		assertThrows(ImageUtils.InvalidImageException.class, () -> ImageUtils.validateReceived(jpeg(100, 100)));
		assertThrows(ImageUtils.InvalidImageException.class, () -> ImageUtils.validateReceived(Game.png(513, 10, 1)));
	}

	@Test
	void hashesMustBeLowercaseSha256Hex() {
		String hash = ImageUtils.sha256Hex(new byte[]{1});
		assertEquals(hash, hash.toLowerCase());
		// Upper case and a digest one character short both fail the pattern, and null is refused.
		assertFalse(ImageUtils.isValidHash(hash.toUpperCase()));
		assertFalse(ImageUtils.isValidHash(hash.substring(1)));
		assertFalse(ImageUtils.isValidHash(null));
	}

	private static byte[] jpeg(int width, int height) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "jpg", bytes);
		return bytes.toByteArray();
	}
}

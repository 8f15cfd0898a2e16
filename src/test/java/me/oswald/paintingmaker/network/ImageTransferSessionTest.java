/*
 * Splits random bytes with ImageTransferSession.send, feeds the chunks back in reverse order, and
 * checks that only the last one completes the session and that assembly restores the original
 * bytes. A second test checks that repeated or out-of-range indices are ignored and do not
 * complete a session.
 */
package me.oswald.paintingmaker.network;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import me.oswald.paintingmaker.network.payload.ImageChunkPayload;

import org.junit.jupiter.api.Test;

class ImageTransferSessionTest {
	@Test
	void chunksSentReassembleInAnyOrderAndCompleteOnTheLast() {
		// Sized so that send yields three chunks, the last holding only the 100-byte remainder.
		byte[] bytes = new byte[2 * 24 * 1024 + 100];
		new Random(1).nextBytes(bytes);
		List<ImageChunkPayload> chunks = new ArrayList<>();
		ImageTransferSession.send("h", bytes, chunks::add);
		assertEquals(3, chunks.size());
		Collections.reverse(chunks);

		ImageTransferSession session = new ImageTransferSession("h", chunks.get(0).total());
		assertFalse(session.addChunk(chunks.get(0).index(), chunks.get(0).data()));
		assertFalse(session.addChunk(chunks.get(1).index(), chunks.get(1).data()));
		assertTrue(session.addChunk(chunks.get(2).index(), chunks.get(2).data()));
		assertArrayEquals(bytes, session.assemble());
	}

	@Test
	void outOfRangeOrRepeatedChunksDoNotComplete() {
		ImageTransferSession session = new ImageTransferSession("h", 2);
		assertFalse(session.addChunk(0, new byte[]{1}));
		// A repeat of index 0 is not counted again, so the session still waits for index 1.
		assertFalse(session.addChunk(0, new byte[]{1}));
		assertFalse(session.addChunk(2, new byte[]{2}));
		assertFalse(session.addChunk(-1, new byte[]{2}));
		assertTrue(session.addChunk(1, new byte[]{2}));
	}
}

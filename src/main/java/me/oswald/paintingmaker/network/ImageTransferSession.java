package me.oswald.paintingmaker.network;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.function.Consumer;

import me.oswald.paintingmaker.PaintingmakerConstants;
import me.oswald.paintingmaker.network.payload.ImageChunkPayload;

/**
 * Splits image bytes into {@link ImageChunkPayload}s and reassembles them on the receiving side.
 */
public final class ImageTransferSession {
	private final String hash;
	private final byte[][] chunks;
	private int received;

	public ImageTransferSession(String hash, int total) {
		this.hash = hash;
		this.chunks = new byte[total][];
	}

	public String hash() {
		return hash;
	}

	/**
	 * Keeps the chunk and returns true once all chunks are in. An index out of range, or one
	 * already received, changes nothing.
	 */
	public synchronized boolean addChunk(int index, byte[] data) {
		if (index < 0 || index >= chunks.length || chunks[index] != null) {
			return false;
		}
		chunks[index] = data;
		received++;
		return received == chunks.length;
	}

	/** The chunks joined in index order. */
	public synchronized byte[] assemble() {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (byte[] chunk : chunks) {
			out.writeBytes(chunk);
		}
		return out.toByteArray();
	}

	public static void send(String hash, byte[] bytes, Consumer<ImageChunkPayload> sender) {
		int total = Math.max(1, (bytes.length + PaintingmakerConstants.CHUNK_SIZE - 1) / PaintingmakerConstants.CHUNK_SIZE);
		for (int index = 0; index < total; index++) {
			int from = index * PaintingmakerConstants.CHUNK_SIZE;
			sender.accept(new ImageChunkPayload(hash, index, total,
					Arrays.copyOfRange(bytes, from, Math.min(bytes.length, from + PaintingmakerConstants.CHUNK_SIZE))));
		}
	}
}

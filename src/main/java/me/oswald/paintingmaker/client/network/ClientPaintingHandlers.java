/*
 * Handles the three image payloads on the client, all keyed by image hash. A set-image message
 * either binds the entity to a locally held image or queues the entity and asks the server for the
 * bytes. A server byte request is answered from the local library on a background pool. Incoming
 * chunks are gathered per hash in ACTIVE_DOWNLOADS. Once complete, they are checked against the
 * hash, cached, and bound to every entity queued in PENDING_ENTITIES on the client thread.
 * register must run before any of these payloads arrive.
 */
package me.oswald.paintingmaker.client.network;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import me.oswald.paintingmaker.PaintingmakerConstants;
import me.oswald.paintingmaker.client.PaintingmakerClient;
import me.oswald.paintingmaker.client.render.PaintingTextureManager;
import me.oswald.paintingmaker.image.ImageUtils;
import me.oswald.paintingmaker.network.ImageTransferSession;
import me.oswald.paintingmaker.network.payload.ImageChunkPayload;
import me.oswald.paintingmaker.network.payload.RequestImageBytesPayload;
import me.oswald.paintingmaker.network.payload.SetImagePayload;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.client.Minecraft;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class ClientPaintingHandlers {
	private static final Logger LOGGER = LoggerFactory.getLogger(PaintingmakerConstants.MOD_ID);
	/**
	 * Two daemon threads take disk reads, sending, validation and hashing off the network and
	 * client threads, and do not keep the JVM alive on exit.
	 */
	private static final ExecutorService IO_EXECUTOR = Executors.newFixedThreadPool(2, r -> {
		Thread t = new Thread(r, "paintingmaker-client-io");
		t.setDaemon(true);
		return t;
	});

	/**
	 * One reassembly session per hash still downloading, removed once its last chunk arrives.
	 */
	private static final Map<String, ImageTransferSession> ACTIVE_DOWNLOADS = new ConcurrentHashMap<>();
	/**
	 * Entity ids waiting for a hash's bytes. The list is added to from the network handler and
	 * iterated on the client thread, hence a copy-on-write list.
	 */
	private static final Map<String, List<Integer>> PENDING_ENTITIES = new ConcurrentHashMap<>();

	private ClientPaintingHandlers() {
	}

	public static void register() {
		ClientPlayNetworking.registerGlobalReceiver(SetImagePayload.TYPE, ClientPaintingHandlers::onSetImage);
		ClientPlayNetworking.registerGlobalReceiver(RequestImageBytesPayload.TYPE, ClientPaintingHandlers::onRequestBytes);
		ClientPlayNetworking.registerGlobalReceiver(ImageChunkPayload.TYPE, ClientPaintingHandlers::onChunk);
	}

	private static void onSetImage(SetImagePayload payload, ClientPlayNetworking.Context context) {
		// An absent hash means the painting has no custom image, so its texture reference is
		// released.
		if (payload.hash().isEmpty()) {
			PaintingTextureManager.INSTANCE.clearEntity(payload.entityId());
			return;
		}
		String hash = payload.hash().get();
		if (!ImageUtils.isValidHash(hash)) return;

		if (isLocallyAvailable(hash)) {
			PaintingTextureManager.INSTANCE.setEntityImage(payload.entityId(), hash);
		} else {
			// Each set-image for a missing hash queues the entity and sends another request. Two
			// paintings sharing one image before it arrives therefore produce two requests and two
			// queued ids.
			PENDING_ENTITIES.computeIfAbsent(hash, h -> new CopyOnWriteArrayList<>()).add(payload.entityId());
			ClientPlayNetworking.send(new RequestImageBytesPayload(hash));
		}
	}

	private static void onRequestBytes(RequestImageBytesPayload payload, ClientPlayNetworking.Context context) {
		String hash = payload.hash();
		if (!ImageUtils.isValidHash(hash)) return;
		// Only images in the local library are served; cached downloads are never sent back.
		if (PaintingmakerClient.LIBRARY == null || !PaintingmakerClient.LIBRARY.has(hash)) {
			return;
		}
		IO_EXECUTOR.execute(() -> {
			try {
				byte[] bytes = PaintingmakerClient.LIBRARY.store().read(hash);
				ImageTransferSession.send(hash, bytes, ClientPlayNetworking::send);
			} catch (IOException e) {
				LOGGER.warn("Failed to stream image {} to server", hash, e);
			}
		});
	}

	private static void onChunk(ImageChunkPayload payload, ClientPlayNetworking.Context context) {
		// The session is sized by the first chunk seen for this hash; the totals in later chunks
		// are not consulted.
		ImageTransferSession session = ACTIVE_DOWNLOADS.computeIfAbsent(payload.hash(),
				h -> new ImageTransferSession(h, payload.total()));
		// Processing continues only when addChunk reports the transfer complete.
		if (!session.addChunk(payload.index(), payload.data())) {
			return;
		}
		// The session is removed before assembly, so a later chunk with the same hash starts a
		// fresh session.
		ACTIVE_DOWNLOADS.remove(payload.hash());
		byte[] assembled = session.assemble();
		Minecraft client = context.client();
		IO_EXECUTOR.execute(() -> {
			try {
				ImageUtils.validateReceived(assembled);
				String actualHash = ImageUtils.sha256Hex(assembled);
				// A mismatch or invalid image returns early and leaves the waiting entities
				// queued, with nothing bound.
				if (!actualHash.equals(payload.hash())) {
					LOGGER.warn("Discarding downloaded image: hash mismatch");
					return;
				}
				// Without a cache the bytes are not stored, yet entities are still bound. The
				// texture manager then finds no local bytes and logs a warning instead of building
				// a texture.
				if (PaintingmakerClient.CACHE != null) {
					PaintingmakerClient.CACHE.write(actualHash, assembled);
				}
				// Binding runs on the client thread, matching the other setEntityImage calls made
				// from this class.
				client.execute(() -> {
					List<Integer> waiting = PENDING_ENTITIES.remove(actualHash);
					if (waiting != null) {
						for (int entityId : waiting) {
							PaintingTextureManager.INSTANCE.setEntityImage(entityId, actualHash);
						}
					}
				});
			} catch (ImageUtils.InvalidImageException e) {
				LOGGER.warn("Discarding invalid downloaded image {}: {}", payload.hash(), e.getMessage());
			} catch (Exception e) {
				LOGGER.warn("Failed to store downloaded image {}", payload.hash(), e);
			}
		});
	}

	private static boolean isLocallyAvailable(String hash) {
		return (PaintingmakerClient.LIBRARY != null && PaintingmakerClient.LIBRARY.has(hash))
				|| (PaintingmakerClient.CACHE != null && PaintingmakerClient.CACHE.has(hash));
	}
}

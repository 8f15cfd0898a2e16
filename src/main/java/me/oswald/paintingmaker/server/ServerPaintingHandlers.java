package me.oswald.paintingmaker.server;

import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import me.oswald.paintingmaker.PaintingmakerConstants;
import me.oswald.paintingmaker.image.ImageStore;
import me.oswald.paintingmaker.image.ImageUtils;
import me.oswald.paintingmaker.network.ImageTransferSession;
import me.oswald.paintingmaker.network.payload.AssignImagePayload;
import me.oswald.paintingmaker.network.payload.ClearImagePayload;
import me.oswald.paintingmaker.network.payload.ImageChunkPayload;
import me.oswald.paintingmaker.network.payload.RequestImageBytesPayload;
import me.oswald.paintingmaker.network.payload.SetImagePayload;

import net.fabricmc.fabric.api.networking.v1.EntityTrackingEvents;
import net.fabricmc.fabric.api.networking.v1.PlayerLookup;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.decoration.painting.Painting;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Listens server-side for {@link AssignImagePayload}/{@link ImageChunkPayload}/etc. from clients,
 * caches uploaded image bytes under {@code <world>/data/paintingmaker/paintings/<hash>.png}, and
 * broadcasts a lightweight {@link SetImagePayload} (just hash + entity id) to tracking clients
 * instead of the image bytes themselves — those are only sent on demand
 * ({@link RequestImageBytesPayload}).
 *
 * <p>Each painting entity's current content hash is persisted server-side as an entity attachment
 * ({@link PaintingImageAttachment}).
 */
public final class ServerPaintingHandlers {

	private static final Logger LOGGER = LoggerFactory.getLogger(PaintingmakerConstants.MOD_ID);

	/** Max squared painting distance from the player for accepting an assign/clear request. */
	private static final double MAX_INTERACT_RANGE_SQ = 64.0 * 64.0;

	private static final ExecutorService IO_EXECUTOR = Executors.newFixedThreadPool(2, r -> {
		Thread t = new Thread(r, "paintingmaker-server-io");
		t.setDaemon(true);
		return t;
	});

	private static final Map<UUID, ImageTransferSession> ACTIVE_UPLOADS = new ConcurrentHashMap<>();

	/** Painting entity id per player for an assign that couldn't be applied immediately because the image wasn't cached yet. */
	private static final Map<UUID, Integer> PENDING_ASSIGNMENTS = new ConcurrentHashMap<>();

	private ServerPaintingHandlers() {}

	public static void register() {
		ServerPlayNetworking.registerGlobalReceiver(AssignImagePayload.TYPE, ServerPaintingHandlers::onAssign);
		ServerPlayNetworking.registerGlobalReceiver(ClearImagePayload.TYPE, ServerPaintingHandlers::onClear);
		ServerPlayNetworking.registerGlobalReceiver(RequestImageBytesPayload.TYPE, ServerPaintingHandlers::onRequestBytes);
		ServerPlayNetworking.registerGlobalReceiver(ImageChunkPayload.TYPE, ServerPaintingHandlers::onChunk);

		// Catch up a newly-tracking player with any image already on this painting — only sends the hash.
		EntityTrackingEvents.START_TRACKING.register((entity, player) -> {
			if (entity instanceof Painting painting) {
				String hash = painting.getAttached(PaintingImageAttachment.IMAGE_HASH);
				if (hash != null) {
					ServerPlayNetworking.send(player, new SetImagePayload(painting.getId(), Optional.of(hash)));
				}
			}
		});
	}

	private static void onAssign(AssignImagePayload payload, ServerPlayNetworking.Context context) {
		ServerPlayer player = context.player();
		if (!ImageUtils.isValidHash(payload.hash())) {
			return;
		}
		Painting painting = findPaintingInRange(player, payload.entityId());
		if (painting == null) {
			return;
		}

		MinecraftServer server = player.level().getServer();
		ImageStore cache = ServerImageCache.get(server);
		if (cache.has(payload.hash())) {
			applyAndBroadcast(server, painting, payload.hash());
		} else {
			// Bytes not cached yet — remember the intent, drop any upload this player left unfinished,
			// ask this client to upload, and apply once the upload lands.
			PENDING_ASSIGNMENTS.put(player.getUUID(), payload.entityId());
			ACTIVE_UPLOADS.remove(player.getUUID());
			ServerPlayNetworking.send(player, new RequestImageBytesPayload(payload.hash()));
		}
	}

	private static void onClear(ClearImagePayload payload, ServerPlayNetworking.Context context) {
		Painting painting = findPaintingInRange(context.player(), payload.entityId());
		if (painting == null) {
			return;
		}
		painting.removeAttached(PaintingImageAttachment.IMAGE_HASH);
		broadcastClear(painting);
	}

	private static void onRequestBytes(RequestImageBytesPayload payload, ServerPlayNetworking.Context context) {
		if (!ImageUtils.isValidHash(payload.hash())) {
			return;
		}
		ServerPlayer player = context.player();
		ImageStore cache = ServerImageCache.get(player.level().getServer());

		IO_EXECUTOR.execute(() -> {
			try {
				if (!cache.has(payload.hash())) {
					return;
				}
				byte[] bytes = cache.read(payload.hash());
				ImageTransferSession.send(payload.hash(), bytes, chunk -> ServerPlayNetworking.send(player, chunk));
			} catch (Exception e) {
				LOGGER.warn("Failed to stream image {} to {}", payload.hash(), player.getName().getString(), e);
			}
		});
	}

	private static void onChunk(ImageChunkPayload payload, ServerPlayNetworking.Context context) {
		ServerPlayer player = context.player();
		UUID playerId = player.getUUID();
		if (!ImageUtils.isValidHash(payload.hash())) {
			return;
		}
		if (!ACTIVE_UPLOADS.containsKey(playerId) && !PENDING_ASSIGNMENTS.containsKey(playerId)) {
			return; // uploads are only accepted in answer to a RequestImageBytesPayload for a pending assign
		}

		ImageTransferSession session = ACTIVE_UPLOADS.computeIfAbsent(
				playerId, id -> new ImageTransferSession(payload.hash(), payload.total())
		);
		if (!session.hash().equals(payload.hash())) {
			return; // mid-upload hash change — ignore the stray chunk rather than corrupt the in-progress session
		}

		if (!session.addChunk(payload.index(), payload.data())) {
			return;
		}
		ACTIVE_UPLOADS.remove(playerId);
		byte[] assembled = session.assemble();

		MinecraftServer server = player.level().getServer();
		IO_EXECUTOR.execute(() -> {
			try {
				ImageUtils.validateReceived(assembled);
				String actualHash = ImageUtils.sha256Hex(assembled);
				if (!actualHash.equals(payload.hash())) {
					LOGGER.warn("Discarding image upload from {}: hash mismatch", player.getName().getString());
					return;
				}
				ServerImageCache.get(server).write(actualHash, assembled);

				// Only apply if this player still has a pending assign; the image is cached since write() ran just above.
				server.execute(() -> {
					Integer entityId = PENDING_ASSIGNMENTS.remove(playerId);
					if (entityId == null) {
						return;
					}
					Painting painting = findPaintingInRange(player, entityId);
					if (painting != null) {
						applyAndBroadcast(server, painting, actualHash);
					}
				});
			} catch (ImageUtils.InvalidImageException e) {
				LOGGER.warn("Discarding invalid image upload from {}: {}", player.getName().getString(), e.getMessage());
			} catch (Exception e) {
				LOGGER.warn("Failed to store uploaded image from {}", player.getName().getString(), e);
			}
		});
	}

	private static void applyAndBroadcast(MinecraftServer server, Painting painting, String hash) {
		painting.setAttached(PaintingImageAttachment.IMAGE_HASH, hash);
		SetImagePayload update = new SetImagePayload(painting.getId(), Optional.of(hash));
		for (ServerPlayer tracker : PlayerLookup.tracking(painting)) {
			ServerPlayNetworking.send(tracker, update);
		}
	}

	private static void broadcastClear(Painting painting) {
		SetImagePayload update = new SetImagePayload(painting.getId(), Optional.empty());
		for (ServerPlayer tracker : PlayerLookup.tracking(painting)) {
			ServerPlayNetworking.send(tracker, update);
		}
	}

	private static Painting findPaintingInRange(ServerPlayer player, int entityId) {
		Entity entity = player.level().getEntity(entityId);
		if (entity instanceof Painting painting
				&& painting.level() == player.level()
				&& player.position().distanceToSqr(painting.position()) <= MAX_INTERACT_RANGE_SQ) {
			return painting;
		}
		return null;
	}

	public static void shutdown(MinecraftServer server) {
		ServerImageCache.forget(server);
	}
}

package me.oswald.paintingmaker.client.render;

import com.mojang.blaze3d.platform.NativeImage;

import java.io.IOException;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import me.oswald.paintingmaker.PaintingmakerConstants;
import me.oswald.paintingmaker.client.io.ClientImageCache;
import me.oswald.paintingmaker.client.io.ClientImageLibrary;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.resources.Identifier;

import org.jspecify.annotations.Nullable;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Owns lifecycle for dynamic painting textures on the client.
 *
 * <p>Textures are built lazily from the local library or cache (decoded with NativeImage.read)
 * the first time a painting references the hash, and evicted once no painting references them
 * and they have been idle for longer than {@link #IDLE_EVICT_MILLIS}.
 *
 * <p>Reading and decoding happen off the render thread on a small executor; only the texture
 * registration is routed through Minecraft's main thread.
 */
public final class PaintingTextureManager {
	public static final PaintingTextureManager INSTANCE = new PaintingTextureManager();

	private static final Logger LOGGER = LoggerFactory.getLogger(PaintingmakerConstants.MOD_ID);

	/**
	 * The cap is enforced only inside tick, so more textures can be resident between sweeps.
	 */
	private static final int MAX_RESIDENT = 128;
	private static final long IDLE_EVICT_MILLIS = 60_000L;
	private static final long SWEEP_INTERVAL_MILLIS = 30_000L;

	public record ReadyTexture(Identifier id, int width, int height) {
	}

	private record Entry(Identifier id, DynamicTexture texture, int width, int height) {
	}

	private final Map<String, Entry> ready = new ConcurrentHashMap<>();
	private final Set<String> building = ConcurrentHashMap.newKeySet();
	private final Map<String, Integer> refCounts = new ConcurrentHashMap<>();
	private final Map<String, Long> lastUsed = new ConcurrentHashMap<>();
	private final Map<Integer, String> entityHashes = new ConcurrentHashMap<>();
	private final ExecutorService decodeExecutor = Executors.newFixedThreadPool(2, r -> {
		Thread t = new Thread(r, "paintingmaker-client-decode");
		t.setDaemon(true);
		return t;
	});

	private ClientImageLibrary library;
	private ClientImageCache cache;

	private long lastSweep = 0L;

	private PaintingTextureManager() {
	}

	public void init(ClientImageLibrary library, ClientImageCache cache) {
		this.library = library;
		this.cache = cache;
	}

	public void setEntityImage(int entityId, @Nullable String hash) {
		// A null hash acts like clearEntity. The previous hash, even the same one, is released
		// before the new one is acquired, so a painting holds one reference.
		String previous = hash == null ? entityHashes.remove(entityId) : entityHashes.put(entityId, hash);
		if (previous != null) {
			release(previous);
		}
		if (hash != null) acquire(hash);
	}

	public void clearEntity(int entityId) {
		String previous = entityHashes.remove(entityId);
		if (previous != null) release(previous);
	}

	public @Nullable String getHashForEntity(int entityId) {
		return entityHashes.get(entityId);
	}

	public @Nullable ReadyTexture getReadyTexture(String hash) {
		Entry entry = ready.get(hash);
		return entry == null ? null : new ReadyTexture(entry.id(), entry.width(), entry.height());
	}

	public void acquire(String hash) {
		refCounts.merge(hash, 1, Integer::sum);
		lastUsed.put(hash, System.currentTimeMillis());
		// Adding to building succeeds only once, so at most one decode per hash is queued at a
		// time.
		if (!ready.containsKey(hash) && building.add(hash)) {
			buildAsync(hash);
		}
	}

	public void release(String hash) {
		// Releasing an unknown hash does nothing. The count may drop to zero or below; the entry
		// is dropped only by eviction in tick, and its idle time counts from this last release.
		refCounts.computeIfPresent(hash, (h, count) -> count - 1);
		lastUsed.computeIfPresent(hash, (h, time) -> System.currentTimeMillis());
	}

	private void buildAsync(String hash) {
		decodeExecutor.execute(() -> {
			try {
				byte[] bytes = readLocalBytes(hash);
				if (bytes == null) {
					LOGGER.warn("No local bytes for painting image {} when building texture", hash);
					return;
				}
				NativeImage image = NativeImage.read(bytes);
				// The decoded image passes to the render thread. There it is either closed or
				// owned by the registered DynamicTexture.
				Minecraft.getInstance().execute(() -> uploadOnRenderThread(hash, image));
			} catch (IOException e) {
				LOGGER.warn("Failed to decode painting image {}", hash, e);
			} finally {
				// The marker is cleared on success, on missing bytes and on a decode failure, so a
				// later acquire can start another build.
				building.remove(hash);
			}
		});
	}

	private byte[] readLocalBytes(String hash) throws IOException {
		if (library != null && library.has(hash)) return library.store().read(hash);
		if (cache != null && cache.has(hash)) return cache.read(hash);
		return null;
	}

	private void uploadOnRenderThread(String hash, NativeImage image) {
		/* Every reference may have been released while decoding; then the image is dropped. */
		if (refCounts.getOrDefault(hash, 0) <= 0) {
			image.close();
			return;
		}
		Identifier id = Identifier.fromNamespaceAndPath(PaintingmakerConstants.MOD_ID, "dynamic/" + hash);
		DynamicTexture texture = new DynamicTexture(() -> "paintingmaker custom painting " + hash, image);
		Minecraft.getInstance().getTextureManager().register(id, texture);
		ready.put(hash, new Entry(id, texture, image.getWidth(), image.getHeight()));
	}

	public void tick() {
		long now = System.currentTimeMillis();
		// Sweeps run at most once per interval. Because lastSweep starts at 0, the first tick
		// always sweeps.
		if (now - lastSweep < SWEEP_INTERVAL_MILLIS) return;
		lastSweep = now;
		for (String hash : ready.keySet()) {
			int refCount = refCounts.getOrDefault(hash, 0);
			// A hash with no lastUsed entry counts as idle for 0 ms, so the idle rule never evicts
			// it.
			long idleFor = now - lastUsed.getOrDefault(hash, now);
			if (refCount <= 0 && idleFor > IDLE_EVICT_MILLIS) {
				evict(hash);
			}
		}
		/* Enforce the residency cap by evicting the least recently used textures */
		int overflow = ready.size() - MAX_RESIDENT;
		// The oldest lastUsed among unreferenced textures is evicted first; referenced ones stay.
		// Example: 130 resident with a cap of 128 evicts the 2 oldest unreferenced.
		if (overflow > 0) {
			ready.keySet().stream()
					.filter(hash -> refCounts.getOrDefault(hash, 0) <= 0)
					.sorted((a, b) -> Long.compare(lastUsed.getOrDefault(a, 0L), lastUsed.getOrDefault(b, 0L)))
					.limit(overflow)
					.forEach(this::evict);
		}
	}

	private void evict(String hash) {
		Entry entry = ready.remove(hash);
		// Eviction also drops the count and timestamp. A later release is then ignored, and a
		// later acquire counts from 1 again.
		refCounts.remove(hash);
		lastUsed.remove(hash);
		if (entry != null) {
			Minecraft.getInstance().getTextureManager().release(entry.id());
		}
	}
}

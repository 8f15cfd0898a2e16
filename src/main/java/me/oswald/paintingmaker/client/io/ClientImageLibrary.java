/*
 * Maintains the player's local painting library. Image bytes live in an ImageStore, and index.json
 * under the same root maps each hash to an Entry with its display name and time added. The
 * constructor loads the index once; after that, every add, rename and effective remove rewrites
 * the whole index from memory. Public methods that touch the map are synchronized on the instance,
 * and entries keep their insertion order.
 */
package me.oswald.paintingmaker.client.io;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import me.oswald.paintingmaker.PaintingmakerConstants;
import me.oswald.paintingmaker.image.ImageStore;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The local painting library: images the player has imported (or gotten from their Minecraft screenshots), kept in an
 * {@link ImageStore} with an {@code index.json} mapping content hash to a few bits of display metadata.
 */
public final class ClientImageLibrary {
    private static final Logger LOGGER = LoggerFactory.getLogger(PaintingmakerConstants.MOD_ID);
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    public record Entry(String hash, String displayName, long uploadedAtMillis) {
    }

    private final ImageStore store;
    private final Path indexPath;
    /**
     * Insertion-ordered, so entries() and the saved index list images in the order they were first
     * added; a rename replaces the value without moving its position.
     */
    private final Map<String, Entry> entries = new LinkedHashMap<>();

    public ClientImageLibrary(Path root) {
        this.store = new ImageStore(root);
        this.indexPath = root.resolve("index.json");
        load();
    }

    public ImageStore store() {
        return store;
    }

    /**
     * Returns an unmodifiable snapshot, so callers can iterate over it while other threads add or
     * remove entries.
     */
    public synchronized List<Entry> entries() {
        return List.copyOf(entries.values());
    }

    public synchronized Optional<Entry> get(String hash) {
        return Optional.ofNullable(entries.get(hash));
    }

    public synchronized boolean has(String hash) {
        // Needs both the index entry and the stored file, so an entry whose file was deleted
        // outside this class reports false even though get still returns it.
        return entries.containsKey(hash) && store.has(hash);
    }

    // Adds an image
    public synchronized Entry add(String hash, byte[] pngBytes, String displayName) throws IOException {
        // An already indexed hash returns the existing entry unchanged: the new bytes are not
        // written and the new display name is dropped.
        Entry existing = entries.get(hash);
        if (existing != null) return existing;
        // The file is written before the index entry is added, so a failed write throws and adds
        // no entry.
        store.write(hash, pngBytes);
        Entry entry = new Entry(hash, displayName, System.currentTimeMillis());
        entries.put(hash, entry);
        save();
        return entry;
    }

    public synchronized void rename(String hash, String newName) {
        Entry existing = entries.get(hash);
        if (existing == null) return;
        entries.put(hash, new Entry(hash, newName, existing.uploadedAtMillis()));
        save();
    }

    // Removes an image
    public synchronized void remove(String hash) {
        // The index is saved even when deleting the file fails, so the entry disappears while the
        // file may remain.
        if (entries.remove(hash) != null) {
            try {
                store.delete(hash);
            } catch (IOException e) {
                LOGGER.warn("Failed to delete library image {}", hash, e);
            }
            save();
        }
    }

    @SuppressWarnings("unchecked")
    private void load() {
        if (!Files.isRegularFile(indexPath)) return;
        try (Reader reader = Files.newBufferedReader(indexPath, StandardCharsets.UTF_8)) {
            Map<String, Entry> loaded = GSON.fromJson(reader, new TypeToken<LinkedHashMap<String, Entry>>() {
            }.getType());
            // A missing or empty index, or one that fails to parse, leaves the library empty
            // instead of failing construction.
            if (loaded != null) entries.putAll(loaded);
        } catch (Exception e) {
            LOGGER.warn("Failed to load painting library index at {}", indexPath, e);
        }
    }

    private void save() {
        try {
            Files.createDirectories(indexPath.getParent());
            try (Writer writer = Files.newBufferedWriter(indexPath, StandardCharsets.UTF_8)) {
                GSON.toJson(entries, writer);
            }
        } catch (IOException e) {
            // Save failures are only logged; the in-memory map keeps the change and is written
            // again on the next change.
            LOGGER.warn("Failed to save painting library index at {}", indexPath, e);
        }
    }
}

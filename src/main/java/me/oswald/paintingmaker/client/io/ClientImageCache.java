/*
 * Keeps painting images received from the server in an ImageStore and caps how many are kept. read
 * sets the file's modification time to now before reading it. write stores the bytes and then
 * sweeps the root directory, deleting the oldest .png files by modification time until at most
 * MAX_ENTRIES remain, so recently read or written images survive longest. Failures to touch or
 * sweep are never thrown: they are swallowed or logged.
 */
package me.oswald.paintingmaker.client.io;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.FileTime;
import java.time.Instant;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Stream;

import me.oswald.paintingmaker.PaintingmakerConstants;
import me.oswald.paintingmaker.image.ImageStore;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A bounded, LRU-ish on-disk cache for painting images received from the server (rather than imported locally). Reads and
 * writes go through an {@link ImageStore}; the most-recently-used files are preserved by touching modification time.
 */
public final class ClientImageCache {
    private static final Logger LOGGER = LoggerFactory.getLogger(PaintingmakerConstants.MOD_ID);

    /**
     * The limit counts only files in the store root whose names end in .png; other files are never
     * counted or deleted.
     */
    private static final int MAX_ENTRIES = 256;

    private final ImageStore store;

    public ClientImageCache(Path root) {
        this.store = new ImageStore(root);
    }

    public ImageStore store() {
        return store;
    }

    public boolean has(String hash) {
        return store.has(hash);
    }

    public byte[] read(String hash) throws IOException {
        // Touch runs before the read, and its IOException is swallowed, so store.read alone
        // decides the outcome; a file whose time can't be set keeps its old time and gets evicted
        // sooner.
        touch(hash);
        return store.read(hash);
    }

    public void write(String hash, byte[] pngBytes) throws IOException {
        store.write(hash, pngBytes);
        evictIfNeeded();
    }

    private void touch(String hash) {
        try {
            Files.setLastModifiedTime(store.pathFor(hash), FileTime.from(Instant.now()));
        } catch (IOException ignored) {
            // not critical
        }
    }

    private void evictIfNeeded() {
        Path root = store.root();
        if (!Files.isDirectory(root)) return;
        try (Stream<Path> files = Files.list(root)) {
            List<Path> pngs = files
                    .filter(p -> p.toString().endsWith(".png"))
                    .sorted(Comparator.comparing(this::lastModifiedSafe))
                    .toList();
            // The list is sorted oldest first. For example, 260 files give an overflow of 4, so
            // the four oldest are deleted; 256 or fewer give zero or less and the loop skips.
            int overflow = pngs.size() - MAX_ENTRIES;
            for (int i = 0; i < overflow; i++) {
                Files.deleteIfExists(pngs.get(i));
            }
        } catch (IOException e) {
            LOGGER.warn("Failed to sweep received-image cache", e);
        }
    }

    private FileTime lastModifiedSafe(Path path) {
        try {
            return Files.getLastModifiedTime(path);
        } catch (IOException e) {
            // A file whose time can't be read sorts as the epoch, so it is among the first
            // deleted.
            return FileTime.fromMillis(0);
        }
    }
}

package me.oswald.paintingmaker.image;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

/**
 * On-disk store of painting images, addressed by their content hash.
 *
 * <p>Files live at {@code <root>/<hash>.png}. Writes go to a sibling temp file first and are then
 * atomically renamed into place, so a crash mid-write can never leave a truncated image for the
 * cache to later serve.
 */
public final class ImageStore {

    private final Path root;

    public ImageStore(Path root) {
        this.root = root;
    }

    /** The directory this store reads from and writes to. */
    public Path root() {
        return root;
    }

    /** The path a given hash maps to (whether or not the file currently exists). */
    public Path pathFor(String hash) {
        return root.resolve(hash + ".png");
    }

    public boolean has(String hash) {
        return Files.isRegularFile(pathFor(hash));
    }

    /** Reads a cached PNG by hash. Throws {@link IOException} if the hash is missing or unreadable. */
    public byte[] read(String hash) throws IOException {
        return Files.readAllBytes(pathFor(hash));
    }

    /**
     * Atomically stores {@code pngBytes} under {@code hash}. Overwriting an existing entry is a
     * silent no-op since the filename is derived from the content hash — identical input means
     * identical file. Creates the root directory tree on demand.
     */
    public void write(String hash, byte[] pngBytes) throws IOException {
        Files.createDirectories(root);
        Path target = pathFor(hash);
        if (Files.isRegularFile(target)) {
            return;
        }
        Path tmp = Files.createTempFile(root, hash, ".tmp");
        try {
            Files.write(tmp, pngBytes);
            Files.move(tmp, target, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
        } catch (IOException e) {
            Files.deleteIfExists(tmp);
            throw e;
        }
    }

    /** Removes the entry for {@code hash} if present. */
    public void delete(String hash) throws IOException {
        Files.deleteIfExists(pathFor(hash));
    }

    /** Size in bytes of the cached file for {@code hash}. Throws {@link IOException} if absent. */
    public long sizeOf(String hash) throws IOException {
        return Files.size(pathFor(hash));
    }
}

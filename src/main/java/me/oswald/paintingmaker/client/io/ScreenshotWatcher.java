package me.oswald.paintingmaker.client.io;

import java.io.IOException;
import java.nio.file.ClosedWatchServiceException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardWatchEventKinds;
import java.nio.file.WatchEvent;
import java.nio.file.WatchKey;
import java.nio.file.WatchService;
import java.util.Locale;

import me.oswald.paintingmaker.PaintingmakerConstants;
import me.oswald.paintingmaker.image.ImageUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Watches the game's {@code screenshots} directory and auto-imports each new PNG into the local painting library. Runs on a
 * daemon thread that owns its own {@link WatchService}.
 */
public final class ScreenshotWatcher {
    private static final Logger LOGGER = LoggerFactory.getLogger(PaintingmakerConstants.MOD_ID);

    // A freshly created screenshot may still be being written when ENTRY_CREATE fires, so reads are retried a few times.
    private static final int MAX_READ_ATTEMPTS = 5;
    private static final long READ_RETRY_DELAY_MILLIS = 200L;

    private ScreenshotWatcher() {
    }

    /** Starts the watcher on a daemon thread. */
    public static void start(Path gameDir, ClientImageLibrary library) {
        Path screenshotsDir = gameDir.resolve("screenshots");
        Thread thread = new Thread(() -> run(screenshotsDir, library), "paintingmaker-screenshot-watcher");
        // Daemon, so the watcher never keeps the game process alive on exit.
        thread.setDaemon(true);
        thread.start();
    }

    private static void run(Path screenshotsDir, ClientImageLibrary library) {
        // The directory must exist before register() or registration fails. The watch service is
        // closed however the loop ends.
        try (WatchService watchService = Files.createDirectories(screenshotsDir).getFileSystem().newWatchService()) {
            screenshotsDir.register(watchService, StandardWatchEventKinds.ENTRY_CREATE);
            while (true) {
                WatchKey key = watchService.take(); // blocks until something happens
                for (WatchEvent<?> event : key.pollEvents()) {
                    // OVERFLOW events can be delivered even though only ENTRY_CREATE was
                    // registered; they are skipped.
                    if (event.kind() != StandardWatchEventKinds.ENTRY_CREATE) {
                        continue;
                    }
                    if (!(event.context() instanceof Path relative)) {
                        continue;
                    }
                    Path file = screenshotsDir.resolve(relative);
                    // Lower-cased first, so .PNG and .png both match.
                    if (!file.toString().toLowerCase(Locale.ROOT).endsWith(".png")) {
                        continue;
                    }
                    importScreenshot(file, library);
                }
                // Without reset() the key receives no further events.
                if (!key.reset()) {
                    // the watched directory was deleted / became inaccessible; stop
                    return;
                }
            }
        } catch (ClosedWatchServiceException ignored) {
            // watch service closed
        } catch (IOException | InterruptedException e) {
            LOGGER.warn("Screenshot watcher stopped unexpectedly", e);
        }
    }

    private static void importScreenshot(Path file, ClientImageLibrary library) {
        byte[] bytes = readWhenStable(file);
        if (bytes == null) {
            LOGGER.warn("Gave up waiting for screenshot {} to finish writing", file);
            return;
        }
        try {
            ImageUtils.ProcessedImage processed = ImageUtils.process(bytes);
            // The file name becomes the display name. Duplicate content returns the existing
            // entry, so the logged hash is that entry's. This runs on the watcher thread, and
            // other events wait for it, up to about 1 s.
            ClientImageLibrary.Entry entry = library.add(processed.hash(), processed.pngBytes(), file.getFileName().toString());
            LOGGER.info("Auto-imported screenshot {} into painting library (hash {})", file.getFileName(), entry.hash());
        } catch (ImageUtils.InvalidImageException e) {
            LOGGER.warn("Couldn't auto-import screenshot {}: {}", file.getFileName(), e.getMessage());
        } catch (IOException e) {
            LOGGER.warn("Couldn't save auto-imported screenshot {}", file.getFileName(), e);
        }
    }

    // WatchService can fire ENTRY_CREATE before the file is fully written; this waits until the file size is non-zero and
    // unchanged between two polls, then reads it. After the last attempt it reads the file as it is.
    private static byte[] readWhenStable(Path file) {
        // Starting at -1 means the first poll never matches, so a stable read needs at least two
        // polls, the earliest after 200 ms.
        long lastSize = -1;
        for (int attempt = 0; attempt < MAX_READ_ATTEMPTS; attempt++) {
            try {
                long size = Files.size(file);
                // For example, sizes 0, 4096, 8192, 8192 return on the fourth poll, after about
                // 600 ms.
                if (size > 0 && size == lastSize) {
                    return Files.readAllBytes(file);
                }
                lastSize = size;
            } catch (IOException ignored) {
                // still being written / briefly locked; fall through and retry
            }
            try {
                Thread.sleep(READ_RETRY_DELAY_MILLIS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                // Restores the interrupt flag, so the next take() in run() throws
                // InterruptedException and the watcher stops.
                return null;
            }
        }
        try {
            // Reached after 5 polls of 200 ms, about 1 s. The bytes may still be partial; an empty
            // file is left for ImageUtils.process to reject.
            return Files.readAllBytes(file);
        } catch (IOException e) {
            return null;
        }
    }
}

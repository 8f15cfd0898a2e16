package me.oswald.paintingmaker.client.gui;

import java.awt.FileDialog;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.awt.HeadlessException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Locale;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import me.oswald.paintingmaker.PaintingmakerConstants;
import me.oswald.paintingmaker.client.io.ClientImageLibrary;
import me.oswald.paintingmaker.image.ImageUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Runs the AWT file picker and the image import off the render thread.
 *
 * <p>{@link FileDialog} is a real native open-file dialog, fully separate
 * from Minecraft's window — there's no custom file browser to build.
 * The dialog blocks while open, so this always runs on a dedicated
 * background thread.
 */
public final class ImageImportTask {
    private static final Logger LOGGER = LoggerFactory.getLogger(PaintingmakerConstants.MOD_ID);

    /**
     * One thread, so imports and dialogs run one at a time in order. Daemon, so an open dialog
     * does not keep the JVM alive on exit.
     */
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "paintingmaker-import");
        t.setDaemon(true);
        return t;
    });

    private ImageImportTask() {}

    /**
     * Opens an AWT file picker and imports the chosen file into the
     * client image library, returning the new library entry (or
     * {@code null} if no file was picked or the import failed).
     */
    public static CompletableFuture<ClientImageLibrary.Entry> importViaDialog(ClientImageLibrary library) {
        // Completes with null on cancel, on a headless display, or when reading or processing
        // fails; these cases never complete the future exceptionally.
        return CompletableFuture.supplyAsync(() -> {
            Path file;
            try {
                file = pickFile();
            } catch (HeadlessException e) {
                LOGGER.warn("Cannot open a file picker: this JVM is running headless (no display available)", e);
                return null;
            }
            if (file == null) {
                LOGGER.info("Painting image import cancelled (no file selected)");
                return null; // cancelled
            }
            try {
                byte[] source = Files.readAllBytes(file);
                ImageUtils.ProcessedImage processed = ImageUtils.process(source);
                // The file name, extension included, becomes the initial display name.
                String displayName = file.getFileName().toString();
                // The library stores the processed PNG under its hash, not the original file
                // bytes.
                ClientImageLibrary.Entry entry = library.add(processed.hash(), processed.pngBytes(), displayName);
                LOGGER.info("Imported painting image {} ({}x{}, hash {})",
                        file, processed.width(), processed.height(), processed.hash());
                return entry;
            } catch (Exception e) {
                LOGGER.warn("Failed to import {}", file, e);
                return null;
            }
        }, EXECUTOR);
    }

    /**
     * Returns null when the dialog is cancelled and throws HeadlessException when no display
     * exists.
     */
    private static Path pickFile() {
        if (GraphicsEnvironment.isHeadless()) {
            // java.awt.headless is set to "false" at client init, so
            // this means no display is actually available.
            throw new HeadlessException("java.awt.headless is set");
        }
        LOGGER.info("Opening image file picker...");
        FileDialog dialog = new FileDialog((Frame) null, "Select a painting image", FileDialog.LOAD);
        // Filters on the file name only, never on the decoded content.
        dialog.setFilenameFilter((dir, name) -> {
            String lower = name.toLowerCase(Locale.ROOT);
            return lower.endsWith(".png") || lower.endsWith(".jpg") || lower.endsWith(".jpeg");
        });
        // Keep the dialog above the game window.
        dialog.setAlwaysOnTop(true);
        dialog.toFront();
        // setVisible blocks until the user dismisses the dialog, so
        // the result is only available after it returns.
        dialog.setVisible(true);
        // getFile is null on cancel. Both values are read before dispose releases the dialog.
        String fileName = dialog.getFile();
        String dirName = dialog.getDirectory();
        dialog.dispose();
        LOGGER.info("Image file picker closed, selection: {}", fileName == null ? "<cancelled>" : dirName + fileName);
        // The directory and the file name are returned separately, so they are joined here.
        return fileName == null ? null : Path.of(dirName, fileName);
    }
}

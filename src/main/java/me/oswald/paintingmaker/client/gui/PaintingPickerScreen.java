package me.oswald.paintingmaker.client.gui;

import java.util.ArrayList;
import java.util.List;

import me.oswald.paintingmaker.client.PaintingmakerClient;
import me.oswald.paintingmaker.client.gui.widget.PaintingThumbnailWidget;
import me.oswald.paintingmaker.network.payload.AssignImagePayload;
import me.oswald.paintingmaker.network.payload.ClearImagePayload;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.CommonComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.decoration.painting.Painting;

/**
 * Lets the player assign an image, upload a new one, or reset a specific
 * painting back to vanilla. Sends an assign/reset request to the server
 * instead of changing anything locally.
 */
public class PaintingPickerScreen extends Screen {
    private static final int THUMB_SIZE = 40;
    private static final int SPACING = 8;
    private static final int COLS = 5;

    private final Painting painting;
    private final List<PaintingThumbnailWidget> thumbnails = new ArrayList<>();
    private boolean importing = false;

    public PaintingPickerScreen(Painting painting) {
        super(Component.translatable("paintingmaker.screen.pick_image"));
        this.painting = painting;
    }

    @Override
    protected void init() {
        // init runs again on a resize; the old tiles let go of their textures first.
        thumbnails.forEach(PaintingThumbnailWidget::discard);
        thumbnails.clear();
        var entries = PaintingmakerClient.LIBRARY.entries();

        // Center the grid horizontally so spare space is distributed
        // evenly left and right, instead of all landing on the right
        // edge of the screen.
        int cell = THUMB_SIZE + SPACING;
        // 5 * 48 - 8 = 232 px; on a 400 px wide screen startX is (400 - 232) / 2 = 84.
        int gridWidth = COLS * cell - SPACING;
        int startX = (width - gridWidth) / 2;
        int startY = 40;

        // A null hash marks action tiles that show no library image.
        var uploadTile = new PaintingThumbnailWidget(startX, startY, THUMB_SIZE, null,
                Component.translatable("paintingmaker.screen.upload"), Component.literal("+"), this::onUploadClicked);
        thumbnails.add(uploadTile);
        addRenderableWidget(uploadTile);

        var resetTile = new PaintingThumbnailWidget(startX + cell, startY, THUMB_SIZE, null,
                Component.translatable("paintingmaker.screen.reset"), this::resetToVanilla);
        thumbnails.add(resetTile);
        addRenderableWidget(resetTile);

        for (int i = 0; i < entries.size(); i++) {
            var entry = entries.get(i);
            // The first two slots hold the upload and reset tiles.
            int col = (i + 2) % COLS;
            int row = (i + 2) / COLS;
            int x = startX + col * cell;
            int y = startY + row * cell;
            String hash = entry.hash();
            var widget = new PaintingThumbnailWidget(x, y, THUMB_SIZE, hash,
                    Component.literal(entry.displayName()), () -> assign(hash));
            thumbnails.add(widget);
            addRenderableWidget(widget);
        }

        addRenderableWidget(Button.builder(CommonComponents.GUI_CANCEL, b -> onClose())
                .bounds(width / 2 - 50, height - 30, 100, 20)
                .build());
    }

    private void onUploadClicked() {
        if (importing) return;
        importing = true;
        ImageImportTask.importViaDialog(PaintingmakerClient.LIBRARY).thenAccept(entry ->
                minecraft.execute(() -> {
                    // Reset on the client thread so another upload can start. A successful import
                    // is assigned at once.
                    importing = false;
                    if (entry != null) {
                        assign(entry.hash());
                    }
                }));
    }

    private void assign(String hash) {
        // Only the entity id and hash are sent; the painting changes only if the server applies
        // it.
        ClientPlayNetworking.send(new AssignImagePayload(painting.getId(), hash));
        onClose();
    }

    private void resetToVanilla() {
        ClientPlayNetworking.send(new ClearImagePayload(painting.getId()));
        onClose();
    }

    @Override
    public void removed() {
        // Releases every tile, including the upload and reset tiles.
        for (PaintingThumbnailWidget thumb : thumbnails) {
            thumb.discard();
        }
    }

    @Override
    public boolean isPauseScreen() {
        // The game keeps running while the picker is open.
        return false;
    }
}

/*
 * Paged screen over the client image library: each page shows up to six rows, each with a
 * thumbnail, a name box that renames the entry as it is edited, and a delete button. Deleting,
 * paging and a finished import all swap in a new screen carrying the wanted page, so changes are
 * shown by rebuilding from the library rather than by editing widgets in place. Thumbnail textures
 * are released on re-init and in removed.
 */
package me.oswald.paintingmaker.client.gui;

import java.util.ArrayList;
import java.util.List;

import me.oswald.paintingmaker.client.PaintingmakerClient;
import me.oswald.paintingmaker.client.gui.widget.PaintingThumbnailWidget;

import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.CommonComponents;
import net.minecraft.network.chat.Component;

/**
 * Lets the player browse their uploaded-images library, rename images,
 * delete them, and import new ones via a native file picker.
 */
public class PaintingManagerScreen extends Screen {
    private static final int ROWS_PER_PAGE = 6;
    private static final int THUMB_SIZE = 32;
    private static final int ROW_HEIGHT = 40;

    private final Screen parent;
    private final int page;
    private final List<PaintingThumbnailWidget> thumbnails = new ArrayList<>();
    private Button importButton;
    private boolean importing = false;

    public PaintingManagerScreen(Screen parent) {
        this(parent, 0);
    }

    public PaintingManagerScreen(Screen parent, int page) {
        super(Component.translatable("paintingmaker.screen.manage_paintings"));
        this.parent = parent;
        this.page = page;
    }

    @Override
    protected void init() {
        // init runs again on a resize; the old tiles let go of their textures first.
        thumbnails.forEach(PaintingThumbnailWidget::discard);
        thumbnails.clear();
        var entries = PaintingmakerClient.LIBRARY.entries();
        // Ceiling division with a floor of one page: 13 entries give (13 + 5) / 6 = 3 pages, and
        // an empty library still gives 1.
        int totalPages = Math.max(1, (entries.size() + ROWS_PER_PAGE - 1) / ROWS_PER_PAGE);
        // The stored page may be past the end, for example after deleting the only entry on the
        // last page; with 3 pages, a requested page 3 becomes 2.
        int currentPage = Math.min(page, totalPages - 1);
        int startIndex = currentPage * ROWS_PER_PAGE;
        int endIndex = Math.min(entries.size(), startIndex + ROWS_PER_PAGE);

        // Rows start at y 34, below the import button that spans y 6 to 26; the third row on a
        // page sits at 34 + 2 * 40 = 114.
        int top = 34;
        for (int i = startIndex; i < endIndex; i++) {
            var entry = entries.get(i);
            int rowY = top + (i - startIndex) * ROW_HEIGHT;
            int x = 20;

            var thumb = new PaintingThumbnailWidget(x, rowY, THUMB_SIZE, entry.hash(),
                    Component.literal(entry.displayName()), () -> {});
            thumbnails.add(thumb);
            addRenderableWidget(thumb);

            var nameBox = new EditBox(font, x + THUMB_SIZE + 10, rowY + 6, 220, 20,
                    Component.translatable("paintingmaker.screen.rename"));
            nameBox.setMaxLength(64);
            nameBox.setValue(entry.displayName());
            // Every change to the box, down to each keystroke, is written to the library at once
            // under this entry's hash.
            nameBox.setResponder(value -> PaintingmakerClient.LIBRARY.rename(entry.hash(), value));
            addRenderableWidget(nameBox);

            String hash = entry.hash();
            var deleteButton = Button.builder(Component.translatable("paintingmaker.screen.delete"), b -> {
                PaintingmakerClient.LIBRARY.remove(hash);
                // Rebuild in place so the list (entries + page count)
                // is re-read from the library.
                minecraft.gui.setScreen(new PaintingManagerScreen(parent, currentPage));
            }).bounds(x + THUMB_SIZE + 240, rowY + 6, 60, 20).build();
            addRenderableWidget(deleteButton);
        }

        importButton = Button.builder(Component.translatable("paintingmaker.screen.import"), b -> onImportClicked())
                .bounds(20, 6, 140, 20)
                .build();
        addRenderableWidget(importButton);

        // Previous and next buttons appear only when such a page exists, so page 0 has no back
        // button and the last page no forward button.
        if (currentPage > 0) {
            addRenderableWidget(Button.builder(Component.literal("<"), b ->
                    minecraft.gui.setScreen(new PaintingManagerScreen(parent, currentPage - 1)))
                    .bounds(20, height - 30, 40, 20).build());
        }
        if (currentPage < totalPages - 1) {
            addRenderableWidget(Button.builder(Component.literal(">"), b ->
                    minecraft.gui.setScreen(new PaintingManagerScreen(parent, currentPage + 1)))
                    .bounds(70, height - 30, 40, 20).build());
        }
        // Done returns to the parent; with the null parent used by the key binding, this closes
        // the screen back to the game.
        addRenderableWidget(Button.builder(CommonComponents.GUI_DONE, b -> minecraft.gui.setScreen(parent))
                .bounds(width - 120, height - 30, 100, 20).build());
    }

    private void onImportClicked() {
        // The flag and the disabled button stop a second dialog from opening; neither is reset
        // here, because a new screen replaces this one once the import finishes.
        if (importing) return;
        importing = true;
        importButton.active = false;
        // thenAccept runs on the import thread; minecraft.execute moves the screen change to the
        // client thread. The screen is rebuilt even on cancel, unless the player has left it. init
        // clamps the page again.
        ImageImportTask.importViaDialog(PaintingmakerClient.LIBRARY).thenAccept(entry -> minecraft.execute(() -> {
            if (minecraft.gui.screen() == this) minecraft.gui.setScreen(new PaintingManagerScreen(parent, page));
        }));
    }

    @Override
    public void removed() {
        for (PaintingThumbnailWidget thumb : thumbnails) {
            thumb.discard();
        }
    }
}

package me.oswald.paintingmaker.client.gui.widget;

import me.oswald.paintingmaker.client.render.PaintingTextureManager;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.narration.NarratedElementType;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

import org.jspecify.annotations.Nullable;

/**
 * A clickable thumbnail tile: the cached image preview (via {@link PaintingTextureManager}), or a placeholder while it
 * isn't ready, with an optional text fallback and a hover-highlighted border. Calls {@code onSelect} when clicked. Callers must
 * {@link #discard()} it when rebuilding the list so the texture reference is released.
 */
public class PaintingThumbnailWidget extends AbstractWidget {
    private static final int BACKGROUND = 0xFF2B2B2B;
    private static final int PLACEHOLDER = 0xFF4A4A4A;
    private static final int BORDER = 0xFF8A8A8A;
    private static final int BORDER_HOVER = 0xFFFFFFFF;
    private static final int LABEL_COLOR = 0xFFFFFFFF;

    private final @Nullable String hash;
    private final @Nullable Component icon;
    private final Runnable onSelect;

    public PaintingThumbnailWidget(int x, int y, int size, @Nullable String hash, Component message, Runnable onSelect) {
        this(x, y, size, hash, message, null, onSelect);
    }

    /** {@code icon} overrides {@code message} as the centered text when there's no image. */
    public PaintingThumbnailWidget(int x, int y, int size, @Nullable String hash, Component message, @Nullable Component icon, Runnable onSelect) {
        super(x, y, size, size, message);
        this.hash = hash;
        this.icon = icon;
        this.onSelect = onSelect;
        // Each widget built with a hash holds one texture reference from here until discard();
        // widgets without a hash never hold one.
        if (hash != null) PaintingTextureManager.INSTANCE.acquire(hash);
    }

    /** Releases this widget's reference to the cached texture. Call when the widget is being thrown away. */
    public void discard() {
        // Releases one reference per call, so call it once per widget to balance the single
        // acquire in the constructor.
        if (hash != null) PaintingTextureManager.INSTANCE.release(hash);
    }

    @Override
    protected void extractWidgetRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        int x0 = this.getX();
        int y0 = this.getY();
        int x1 = x0 + this.getWidth();
        int y1 = y0 + this.getHeight();

        graphics.fill(x0, y0, x1, y1, BACKGROUND);

        // The lookup runs every frame, so the preview replaces the placeholder by itself once the
        // texture becomes ready.
        PaintingTextureManager.ReadyTexture texture = hash == null ? null : PaintingTextureManager.INSTANCE.getReadyTexture(hash);
        if (texture != null) {
            int inset = 2;
            // The 2 px inset keeps the image off the 1 px border. UVs 0..1 stretch the whole
            // texture over the inner square; a 32 px tile shows a 28x28 image.
            graphics.blit(texture.id(), x0 + inset, y0 + inset, x1 - inset, y1 - inset, 0F, 1F, 0F, 1F);
        } else if (hash != null) {
            graphics.fill(x0 + 2, y0 + 2, x1 - 2, y1 - 2, PLACEHOLDER); // texture not ready yet; nothing to draw
        } else {
            Font font = Minecraft.getInstance().font;
            Component label = icon != null ? icon : this.getMessage();
            // The text is treated as 8 px tall and centred vertically; a 32 px tile puts its top
            // at y0 + 12.
            graphics.centeredText(font, label, x0 + this.getWidth() / 2, y0 + (this.getHeight() - 8) / 2, LABEL_COLOR);
        }

        // The border is drawn after the content so it always sits on top; the four 1 px strips
        // overlap at the corners.
        int border = this.isHovered() ? BORDER_HOVER : BORDER;
        graphics.fill(x0, y0, x1, y0 + 1, border);
        graphics.fill(x0, y1 - 1, x1, y1, border);
        graphics.fill(x0, y0, x0 + 1, y1, border);
        graphics.fill(x1 - 1, y0, x1, y1, border);
    }

    @Override
    public void onClick(MouseButtonEvent event, boolean doubleClick) {
        // Every accepted click selects, double-clicks included; the flag is ignored.
        onSelect.run();
    }

    @Override
    protected void updateWidgetNarration(NarrationElementOutput output) {
        output.add(NarratedElementType.TITLE, this.getMessage());
    }
}

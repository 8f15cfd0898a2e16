// Stand-in for the host (Minecraft): a painting's size in blocks.
package net.minecraft.world.entity.decoration.painting;

public record PaintingVariant(int width, int height) {
}

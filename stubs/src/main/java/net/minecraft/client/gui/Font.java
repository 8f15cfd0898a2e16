// Stand-in for the host (Minecraft): the game's font; texts are printed, not drawn, so it holds nothing.
package net.minecraft.client.gui;

public class Font {
}

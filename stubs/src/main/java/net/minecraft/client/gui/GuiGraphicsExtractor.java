// Stand-in for the host (Minecraft): records each GUI draw call as a line.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

public class GuiGraphicsExtractor {
	public final List<String> calls = new ArrayList<>();

	public void fill(int x0, int y0, int x1, int y1, int color) {
		calls.add(String.format("fill %d,%d %d,%d %08x", x0, y0, x1, y1, color));
	}

	/**
	 * Records a line instead of drawing; it prints u0,v0 then u1,v1, unlike the argument order.
	 */
	public void blit(Identifier texture, int x0, int y0, int x1, int y1, float u0, float u1, float v0, float v1) {
		calls.add(String.format(Locale.ROOT, "blit %s %d,%d %d,%d uv %.2f,%.2f %.2f,%.2f", texture, x0, y0, x1, y1, u0, v0, u1, v1));
	}

	public void centeredText(Font font, Component text, int x, int y, int color) {
		calls.add(String.format("text '%s' centred at %d,%d %08x", text.getString(), x, y, color));
	}
}

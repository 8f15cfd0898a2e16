// Stand-in for the host (Minecraft): holds the open screen.
package net.minecraft.client.gui;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;

import org.jspecify.annotations.Nullable;

public class Gui {
	public static final int WIDTH = 427;
	public static final int HEIGHT = 240;

	private final Minecraft minecraft;
	private @Nullable Screen screen;

	public Gui(Minecraft minecraft) {
		this.minecraft = minecraft;
	}

	public @Nullable Screen screen() {
		return screen;
	}

	/** The old screen is told it is removed; the new one is initialised at the window's size. */
	public void setScreen(@Nullable Screen next) {
		if (screen != null) {
			screen.removed();
		}
		screen = next;
		if (next != null) {
			next.init(minecraft, WIDTH, HEIGHT);
		}
	}
}

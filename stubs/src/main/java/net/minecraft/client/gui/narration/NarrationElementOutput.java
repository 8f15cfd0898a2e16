// Stand-in for the host (Minecraft): where a widget puts its narration; the stand-in narrates nothing.
package net.minecraft.client.gui.narration;

import net.minecraft.network.chat.Component;

public interface NarrationElementOutput {
	void add(NarratedElementType type, Component text);
}

// Stand-in for the host (Minecraft): the game's shared texts.
package net.minecraft.network.chat;

public final class CommonComponents {
	public static final Component GUI_DONE = Component.translatable("gui.done");
	public static final Component GUI_CANCEL = Component.translatable("gui.cancel");

	private CommonComponents() {
	}
}

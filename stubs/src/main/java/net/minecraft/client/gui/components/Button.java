// Stand-in for the host (Minecraft): a button that runs its action when clicked.
package net.minecraft.client.gui.components;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

public class Button extends AbstractWidget {
	private final OnPress onPress;

	private Button(int x, int y, int width, int height, Component message, OnPress onPress) {
		super(x, y, width, height, message);
		this.onPress = onPress;
	}

	public static Builder builder(Component message, OnPress onPress) {
		return new Builder(message, onPress, 0, 0, 150, 20);
	}

	@Override
	public void onClick(MouseButtonEvent event, boolean doubleClick) {
		onPress.onPress(this);
	}

	@Override
	protected void extractWidgetRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
		graphics.fill(getX(), getY(), getX() + getWidth(), getY() + getHeight(), active ? 0xFF6F6F6F : 0xFF2F2F2F);
		graphics.centeredText(Minecraft.getInstance().font, getMessage(), getX() + getWidth() / 2, getY() + (getHeight() - 8) / 2,
				active ? 0xFFFFFFFF : 0xFFA0A0A0);
	}

	@FunctionalInterface
	public interface OnPress {
		void onPress(Button button);
	}

	public record Builder(Component message, OnPress onPress, int x, int y, int width, int height) {
		/**
		 * Returns a copy and leaves this builder unchanged, whereas Minecraft's builder sets the
		 * bounds on itself and returns itself.
		 */
		public Builder bounds(int x, int y, int width, int height) {
			return new Builder(message, onPress, x, y, width, height);
		}

		public Button build() {
			return new Button(x, y, width, height, message, onPress);
		}
	}
}

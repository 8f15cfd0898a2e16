// Stand-in for the host (Minecraft): a one-line text field.
package net.minecraft.client.gui.components;

import java.util.function.Consumer;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;

public class EditBox extends AbstractWidget {
	private final Font font;
	private String value = "";
	private int maxLength = 32;
	private Consumer<String> responder;

	public EditBox(Font font, int x, int y, int width, int height, Component message) {
		super(x, y, width, height, message);
		this.font = font;
	}

	public String getValue() {
		return value;
	}

	/** Keeps at most the max length, then tells the responder. */
	public void setValue(String text) {
		value = text.length() > maxLength ? text.substring(0, maxLength) : text;
		if (responder != null) {
			responder.accept(value);
		}
	}

	public void setMaxLength(int maxLength) {
		this.maxLength = maxLength;
		if (value.length() > maxLength) {
			setValue(value);
		}
	}

	public void setResponder(Consumer<String> responder) {
		this.responder = responder;
	}

	@Override
	protected void extractWidgetRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
		graphics.fill(getX(), getY(), getX() + getWidth(), getY() + getHeight(), 0xFF000000);
		// Text is drawn centred with no cursor here; Minecraft's edit box draws it from the left
		// with a cursor.
		graphics.centeredText(font, Component.literal(value), getX() + getWidth() / 2, getY() + (getHeight() - 8) / 2, 0xFFE0E0E0);
	}
}

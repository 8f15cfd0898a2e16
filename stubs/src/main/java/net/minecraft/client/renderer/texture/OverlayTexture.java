// Stand-in for the host (Minecraft): the packed overlay value that leaves geometry untinted.
package net.minecraft.client.renderer.texture;

public final class OverlayTexture {
	public static final int NO_OVERLAY = 10 << 16;

	private OverlayTexture() {
	}
}

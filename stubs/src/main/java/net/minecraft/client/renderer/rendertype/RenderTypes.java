// Stand-in for the host (Minecraft): the render types the mod asks for.
package net.minecraft.client.renderer.rendertype;

import net.minecraft.resources.Identifier;

public final class RenderTypes {
	private RenderTypes() {
	}

	public static RenderType entitySolidZOffsetForward(Identifier texture) {
		return new RenderType("entity_solid_z_offset_forward", texture);
	}
}

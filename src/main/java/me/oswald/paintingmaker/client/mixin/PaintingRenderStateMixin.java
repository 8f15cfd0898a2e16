/*
 * Adds an entity id slot to each painting render state so the overlay renderer can find which
 * painting the state belongs to. The id stays -1 until something sets it.
 */
package me.oswald.paintingmaker.client.mixin;

import me.oswald.paintingmaker.client.render.PaintingRenderStateExtension;

import net.minecraft.client.renderer.entity.state.PaintingRenderState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;

@Mixin(PaintingRenderState.class)
public class PaintingRenderStateMixin implements PaintingRenderStateExtension {
	@Unique
	private int paintingmaker$entityId = -1;

	@Override
	public void paintingmaker$setEntityId(int entityId) {
		this.paintingmaker$entityId = entityId;
	}

	@Override
	public int paintingmaker$getEntityId() {
		return this.paintingmaker$entityId;
	}
}

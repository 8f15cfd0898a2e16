package me.oswald.paintingmaker.client.render;

/**
 * Interface added to the painting render state by a mixin. It carries the painting's
 * entity id so the overlay renderer can look up the image hash for that entity.
 */
public interface PaintingRenderStateExtension {
	/**
	 * The prefix keeps these methods from clashing with members of the class the mixin targets.
	 */
	void paintingmaker$setEntityId(int entityId);

	int paintingmaker$getEntityId();
}

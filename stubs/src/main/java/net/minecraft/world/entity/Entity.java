// Stand-in for the host (Minecraft, with Fabric API's attachments): an entity in a level.
package net.minecraft.world.entity;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.fabric.api.attachment.v1.AttachmentType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class Entity {
	private final int id;
	private final Level level;
	private final Vec3 position;
	private final Map<AttachmentType<?>, Object> attachments = new ConcurrentHashMap<>();

	public Entity(int id, Level level, Vec3 position) {
		this.id = id;
		this.level = level;
		this.position = position;
	}

	public int getId() {
		return id;
	}

	public Level level() {
		return level;
	}

	public Vec3 position() {
		return position;
	}

	@SuppressWarnings("unchecked")
	public <A> A getAttached(AttachmentType<A> type) {
		return (A) attachments.get(type);
	}

	/**
	 * Fabric's setAttached returns the previous value and removes on null; here it returns
	 * nothing, and null throws from ConcurrentHashMap.
	 */
	public <A> void setAttached(AttachmentType<A> type, A value) {
		attachments.put(type, value);
	}

	public void removeAttached(AttachmentType<?> type) {
		attachments.remove(type);
	}

	/** Host: every attachment, for saving and printing. */
	public Map<AttachmentType<?>, Object> attachments() {
		return attachments;
	}
}

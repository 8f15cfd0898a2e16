// Stand-in for the host (Fabric API): creates attachment types and finds them by id when a world loads.
package net.fabricmc.fabric.api.attachment.v1;

import com.mojang.serialization.Codec;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

import net.minecraft.resources.Identifier;

public final class AttachmentRegistry {
	private static final Map<String, AttachmentType<?>> TYPES = new ConcurrentHashMap<>();

	private AttachmentRegistry() {
	}

	public static <A> AttachmentType<A> create(Identifier id, Consumer<Builder<A>> initializer) {
		Builder<A> builder = new Builder<>();
		initializer.accept(builder);
		AttachmentType<A> type = new AttachmentType<>(id, builder.codec);
		if (TYPES.putIfAbsent(id.toString(), type) != null) {
			throw new IllegalArgumentException("Attachment type " + id + " is already registered");
		}
		return type;
	}

	/** Host: the type registered under an id, or null. */
	public static AttachmentType<?> get(String id) {
		return TYPES.get(id);
	}

	public static final class Builder<A> {
		private Codec<A> codec;

		public Builder<A> persistent(Codec<A> codec) {
			this.codec = codec;
			return this;
		}
	}
}

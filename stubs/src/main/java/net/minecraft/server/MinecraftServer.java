// Stand-in for the host (Minecraft): the integrated server, its world save and its task queue.
package net.minecraft.server;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import net.fabricmc.fabric.api.attachment.v1.AttachmentRegistry;
import net.fabricmc.fabric.api.attachment.v1.AttachmentType;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.thread.BlockableEventLoop;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.decoration.painting.Painting;
import net.minecraft.world.entity.decoration.painting.PaintingVariant;
import net.minecraft.world.level.storage.LevelResource;
import net.minecraft.world.phys.Vec3;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MinecraftServer extends BlockableEventLoop {
	private static final Logger LOGGER = LoggerFactory.getLogger("host");

	/** Host: the connected players. */
	public final List<ServerPlayer> players = new CopyOnWriteArrayList<>();
	public final ServerLevel level = new ServerLevel(this);
	private final Path worldDir;

	/** Host: loads the world's paintings, writing the default ones first when the world is new. */
	public MinecraftServer(Path worldDir) throws IOException {
		this.worldDir = worldDir;
		// The real game seeds no paintings in a new world and keeps entities in region-format
		// entity files rather than in a JSON list beside the world.
		if (!Files.exists(paintingsFile())) {
			add(new Painting(1, level, new Vec3(0, 0, 2), new PaintingVariant(1, 1), Direction.NORTH));
			add(new Painting(2, level, new Vec3(0, 0, 3), new PaintingVariant(4, 2), Direction.NORTH));
			add(new Painting(3, level, new Vec3(0, 0, 100), new PaintingVariant(2, 2), Direction.NORTH));
			save();
			return;
		}
		for (JsonElement element : JsonParser.parseString(Files.readString(paintingsFile())).getAsJsonArray()) {
			JsonObject json = element.getAsJsonObject();
			Painting painting = new Painting(json.get("id").getAsInt(), level,
					new Vec3(json.get("x").getAsDouble(), json.get("y").getAsDouble(), json.get("z").getAsDouble()),
					new PaintingVariant(json.get("width").getAsInt(), json.get("height").getAsInt()),
					Direction.valueOf(json.get("facing").getAsString()));
			for (Map.Entry<String, JsonElement> attachment : json.getAsJsonObject("attachments").entrySet()) {
				AttachmentType<?> type = AttachmentRegistry.get(attachment.getKey());
				if (type == null || type.persistenceCodec() == null) {
					LOGGER.warn("Dropping unknown attachment {} of painting {}", attachment.getKey(), painting.getId());
				} else {
					load(painting, type, attachment.getValue());
				}
			}
			add(painting);
		}
	}

	private void add(Entity entity) {
		level.entities.put(entity.getId(), entity);
	}

	private static <A> void load(Entity entity, AttachmentType<A> type, JsonElement json) {
		entity.setAttached(type, type.persistenceCodec().decode(json));
	}

	@SuppressWarnings("unchecked")
	private static <A> JsonElement encode(AttachmentType<A> type, Object value) {
		return type.persistenceCodec().encode((A) value);
	}

	private Path paintingsFile() {
		return worldDir.resolve("paintings.json");
	}

	public Path getWorldPath(LevelResource resource) {
		return worldDir.resolve(resource.id());
	}

	/** Host: runs the queued tasks. */
	public void tick() {
		// The real server's tick advances the whole game; this stub only drains the queued tasks.
		runAllTasks();
	}

	/** Host: saves the paintings with their persistent attachments. */
	public void save() throws IOException {
		JsonArray paintings = new JsonArray();
		for (Entity entity : level.entities.values()) {
			if (entity instanceof Painting painting) {
				JsonObject json = new JsonObject();
				json.addProperty("id", painting.getId());
				json.addProperty("width", painting.getVariant().width());
				json.addProperty("height", painting.getVariant().height());
				json.addProperty("x", painting.position().x());
				json.addProperty("y", painting.position().y());
				json.addProperty("z", painting.position().z());
				json.addProperty("facing", painting.getDirection().name());
				JsonObject attachments = new JsonObject();
				painting.attachments().forEach((type, value) -> {
					if (type.persistenceCodec() != null) {
						attachments.add(type.identifier().toString(), encode(type, value));
					}
				});
				json.add("attachments", attachments);
				paintings.add(json);
			}
		}
		Files.createDirectories(worldDir);
		Files.writeString(paintingsFile(), new GsonBuilder().setPrettyPrinting().create().toJson(paintings));
	}

	/** Host: the server stops: the world is saved, then SERVER_STOPPED fires. */
	public void stop() throws IOException {
		save();
		ServerLifecycleEvents.SERVER_STOPPED.invoker().onServerStopped(this);
	}
}

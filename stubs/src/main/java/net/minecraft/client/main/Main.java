// Stand-in for the host (the game side of Fabric Loader and Minecraft): loads the mod, runs the game and reads the console.
package net.minecraft.client.main;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.blaze3d.vertex.PoseStack;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.locks.LockSupport;
import java.util.stream.Collectors;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.client.keymapping.v1.KeyMappingHelper;
import net.fabricmc.fabric.api.datagen.v1.DataGeneratorEntrypoint;
import net.fabricmc.fabric.api.datagen.v1.FabricDataGenerator;
import net.fabricmc.fabric.api.event.player.UseEntityCallback;
import net.fabricmc.fabric.api.networking.v1.EntityTrackingEvents;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.PaintingRenderer;
import net.minecraft.client.renderer.entity.state.PaintingRenderState;
import net.minecraft.client.renderer.state.CameraRenderState;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.decoration.painting.Painting;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;

/**
 * Unlike Minecraft's entry point, which opens a window and leaves mod loading to Fabric Loader,
 * this main reads fabric.mod.json itself, creates the entrypoints, ticks server and client on one
 * thread and takes commands from standard input.
 */
public final class Main {
	private static final long TICK_NANOS = 50_000_000L;
	private static final Object TICK_LOCK = new Object();
	private static long ticks;
	/** The client's painting renderer and the render state it fills, made once at start as the game does. */
	private static PaintingRenderer paintingRenderer;
	private static PaintingRenderState paintingState;
	private static MinecraftServer server;
	private static Minecraft client;

	private Main() {
	}

	public static void main(String[] args) throws Exception {
		Path gameDir = Path.of("run");
		boolean datagen = false;
		for (int i = 0; i < args.length; i++) {
			switch (args[i]) {
				case "--gameDir" -> gameDir = Path.of(args[++i]);
				case "--datagen" -> datagen = true;
				// Any other argument is an error here, while Minecraft's own option parser lets
				// unknown options through.
				default -> throw new IllegalArgumentException("Unknown argument " + args[i]);
			}
		}
		FabricLoader.getInstance().setGameDir(gameDir);
		JsonObject mod;
		try (Reader reader = new InputStreamReader(Main.class.getClassLoader().getResourceAsStream("fabric.mod.json"), StandardCharsets.UTF_8)) {
			mod = JsonParser.parseReader(reader).getAsJsonObject();
		}
		System.out.println("Loading " + mod.get("id").getAsString() + " " + mod.get("version").getAsString());
		JsonObject entrypoints = mod.getAsJsonObject("entrypoints");
		// With --datagen only the fabric-datagen entrypoints run, without the main and client ones
		// or any language file, and the process returns; under Fabric Loader, data generation runs
		// in a launched game after the mods have been initialised.
		if (datagen) {
			FabricDataGenerator generator = new FabricDataGenerator();
			for (DataGeneratorEntrypoint entrypoint : Main.<DataGeneratorEntrypoint>create(entrypoints, "fabric-datagen")) {
				entrypoint.onInitializeDataGenerator(generator);
			}
			System.out.println("Data generation done: " + generator.getPacks().size() + " pack(s) created");
			return;
		}
		Component.loadLanguage("minecraft");
		Component.loadLanguage(mod.get("id").getAsString());
		for (ModInitializer entrypoint : Main.<ModInitializer>create(entrypoints, "main")) {
			entrypoint.onInitialize();
		}
		for (ClientModInitializer entrypoint : Main.<ClientModInitializer>create(entrypoints, "client")) {
			entrypoint.onInitializeClient();
		}
		paintingRenderer = new PaintingRenderer();
		paintingState = new PaintingRenderState();
		server = new MinecraftServer(gameDir.resolve("saves").resolve("world"));
		client = new Minecraft(server);
		join();
		Thread game = new Thread(Main::runGame, "Game thread");
		game.setDaemon(true);
		game.start();
		System.out.println("Ready: one command a line (key, use, screen, click, type, draw, render, entities, rejoin, wait, quit)");

		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
		for (String line; (line = in.readLine()) != null && !line.strip().equals("quit"); ) {
			if (!line.isBlank()) {
				command(line.strip());
			}
		}
		onGameThread(() -> {
			server.stop();
			System.out.println("Server stopped, world saved");
		});
		System.exit(0);
	}

	@SuppressWarnings("unchecked")
	private static <T> List<T> create(JsonObject entrypoints, String key) throws ReflectiveOperationException {
		List<T> created = new ArrayList<>();
		JsonArray names = entrypoints.getAsJsonArray(key);
		for (JsonElement name : names == null ? new JsonArray() : names) {
			// Each entry must be a plain class name with a no-argument constructor; Fabric Loader
			// also accepts entry objects naming an adapter and Class::member references, which
			// fail here.
			created.add((T) Class.forName(name.getAsString(), true, Main.class.getClassLoader()).getDeclaredConstructor().newInstance());
			System.out.println("Entrypoint " + key + ": " + name.getAsString());
		}
		return created;
	}

	private static void runGame() {
		while (true) {
			long start = System.nanoTime();
			// Server and client tick one after the other on this single thread, so a task queued
			// on the client runs between server ticks; in the game the integrated server ticks on
			// a thread of its own.
			server.tick();
			client.tick();
			synchronized (TICK_LOCK) {
				ticks++;
				TICK_LOCK.notifyAll();
			}
			LockSupport.parkNanos(TICK_NANOS - (System.nanoTime() - start));
		}
	}

	/** The player joins: the client gets its level with the server's paintings, and starts tracking each. */
	private static void join() {
		ServerPlayer player = new ServerPlayer(0, server.level, new Vec3(0, 0, 0));
		server.level.entities.put(player.getId(), player);
		server.players.add(player);
		client.level = new Level(true);
		client.player = new Player(player.getId(), client.level, player.position());
		client.level.entities.put(client.player.getId(), client.player);
		List<Painting> paintings = server.level.entities.values().stream()
				.filter(Painting.class::isInstance).map(Painting.class::cast).toList();
		for (Painting painting : paintings) {
			// The client copies are made directly and carry only id, position, variant and
			// direction; in the game they arrive through spawn packets, and any other data needs
			// packets of its own.
			client.level.entities.put(painting.getId(),
					new Painting(painting.getId(), client.level, painting.position(), painting.getVariant(), painting.getDirection()));
		}
		for (Painting painting : paintings) {
			EntityTrackingEvents.START_TRACKING.invoker().onStartTracking(painting, player);
		}
	}

	private static void command(String line) {
		System.out.println("> " + line);
		String[] words = line.split(" ", 3);
		try {
			if (words[0].equals("wait")) {
				int count = Integer.parseInt(words[1]);
				synchronized (TICK_LOCK) {
					long until = ticks + count;
					while (ticks < until) {
						TICK_LOCK.wait();
					}
				}
				System.out.println("waited " + count + " ticks");
			} else {
				onGameThread(() -> run(words));
			}
		} catch (Exception e) {
			System.out.println("error: " + (e instanceof ExecutionException ? e.getCause() : e));
		}
	}

	private static void run(String[] words) throws Exception {
		switch (words[0]) {
			case "key" -> {
				KeyMapping key = KeyMappingHelper.KEY_MAPPINGS.stream().filter(mapping -> mapping.getName().equals(words[1]))
						.findFirst().orElseThrow(() -> new IllegalArgumentException("no key mapping " + words[1]));
				key.click();
				System.out.println("pressed " + words[1]);
			}
			case "use" -> {
				Entity entity = client.level.getEntity(Integer.parseInt(words[1]));
				if (entity == null) {
					throw new IllegalArgumentException("no entity " + words[1]);
				}
				client.player.setShiftKeyDown(words.length > 2 && words[2].equals("crouch"));
				System.out.println(UseEntityCallback.EVENT.invoker().interact(client.player, client.level, InteractionHand.MAIN_HAND,
						entity, new EntityHitResult(entity)));
				client.player.setShiftKeyDown(false);
			}
			case "screen" -> {
				Screen screen = client.gui.screen();
				System.out.println(screen == null ? "none" : screen.getTitle().getString());
				List<AbstractWidget> widgets = screen == null ? List.of() : screen.children();
				for (int i = 0; i < widgets.size(); i++) {
					AbstractWidget widget = widgets.get(i);
					System.out.printf("[%d] %s '%s' %d,%d %dx%d%s%n", i, widget.getClass().getSimpleName(),
							widget instanceof EditBox box ? box.getValue() : widget.getMessage().getString(),
							widget.getX(), widget.getY(), widget.getWidth(), widget.getHeight(), widget.active ? "" : " inactive");
				}
			}
			case "click" -> {
				AbstractWidget widget = widget(words[1]);
				if (!widget.active) {
					throw new IllegalStateException("widget " + words[1] + " is inactive");
				}
				widget.onClick(new MouseButtonEvent(widget.getX(), widget.getY(), 0), false);
				System.out.println("clicked " + words[1]);
			}
			case "type" -> {
				if (!(widget(words[1]) instanceof EditBox box)) {
					throw new IllegalArgumentException("widget " + words[1] + " is no edit box");
				}
				box.setValue(words.length > 2 ? words[2] : "");
				System.out.println("text of " + words[1] + ": '" + box.getValue() + "'");
			}
			case "draw" -> {
				GuiGraphicsExtractor graphics = new GuiGraphicsExtractor();
				screen().extractRenderState(graphics, -1, -1, 0F);
				graphics.calls.forEach(System.out::println);
			}
			case "render" -> render(words[1]);
			case "entities" -> {
				for (Entity entity : server.level.entities.values()) {
					if (entity instanceof Painting painting) {
						String attached = painting.attachments().entrySet().stream()
								.map(attachment -> attachment.getKey().identifier() + "=" + attachment.getValue())
								.collect(Collectors.joining(" "));
						System.out.printf(Locale.ROOT, "%d %dx%d at %.1f,%.1f,%.1f %s%n", painting.getId(), painting.getVariant().width(),
								painting.getVariant().height(), painting.position().x(), painting.position().y(), painting.position().z(),
								attached.isEmpty() ? "none" : attached);
					}
				}
			}
			case "rejoin" -> {
				ServerPlayer player = server.players.remove(0);
				server.level.entities.remove(player.getId());
				join();
				System.out.println("rejoined");
			}
			default -> throw new IllegalArgumentException("unknown command " + words[0]);
		}
	}

	private static Screen screen() {
		Screen screen = client.gui.screen();
		if (screen == null) {
			throw new IllegalStateException("no screen is open");
		}
		return screen;
	}

	private static AbstractWidget widget(String index) {
		return screen().children().get(Integer.parseInt(index));
	}

	private static void render(String id) {
		if (!(client.level.getEntity(Integer.parseInt(id)) instanceof Painting painting)) {
			throw new IllegalArgumentException("no painting " + id);
		}
		paintingRenderer.extractRenderState(painting, paintingState, 1F);
		SubmitNodeCollector collector = new SubmitNodeCollector();
		paintingRenderer.submit(paintingState, new PoseStack(), collector, new CameraRenderState());
		if (collector.geometries.isEmpty()) {
			System.out.println("nothing submitted");
		}
		for (SubmitNodeCollector.Geometry geometry : collector.geometries) {
			System.out.println(geometry.renderType().name() + " " + geometry.renderType().texture() + " ("
					+ client.getTextureManager().getTexture(geometry.renderType().texture()) + ")");
			for (float[] vertex : geometry.vertices()) {
				System.out.printf(Locale.ROOT, "  %.3f %.3f %.3f uv %.3f %.3f light %d%n",
						vertex[0], vertex[1], vertex[2], vertex[3], vertex[4], (int) vertex[5]);
			}
		}
	}

	@FunctionalInterface
	private interface Task {
		void run() throws Exception;
	}

	private static void onGameThread(Task task) throws Exception {
		CompletableFuture<Void> done = new CompletableFuture<>();
		client.execute(() -> {
			try {
				task.run();
				done.complete(null);
			} catch (Throwable e) {
				done.completeExceptionally(e);
			}
		});
		done.get();
	}
}

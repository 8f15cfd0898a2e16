// Stand-in for the host (Minecraft): the client, its screens, textures and task queue.
package net.minecraft.client;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.thread.BlockableEventLoop;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

/**
 * Tick just runs queued tasks and fires END_CLIENT_TICK; Minecraft's also updates world and
 * screens, with START_CLIENT_TICK first.
 */
public class Minecraft extends BlockableEventLoop {
	private static Minecraft instance;

	public final Gui gui = new Gui(this);
	public final Font font = new Font();
	public Level level;
	public Player player;
	private final TextureManager textureManager = new TextureManager();
	private final MinecraftServer server;

	public Minecraft(MinecraftServer server) {
		this.server = server;
		instance = this;
	}

	public static Minecraft getInstance() {
		return instance;
	}

	public MinecraftServer getSingleplayerServer() {
		return server;
	}

	public TextureManager getTextureManager() {
		return textureManager;
	}

	/** Host: runs the queued tasks, then fires END_CLIENT_TICK. */
	public void tick() {
		runAllTasks();
		ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(this);
	}
}

/*
 * Client setup: it creates the image library and cache under the mod's config directory and hands
 * them to the texture manager and screenshot watcher. It also registers the client network
 * handlers, a key that opens the manager screen from the end-of-tick hook (which also ticks the
 * texture manager), and a use-entity hook that opens the picker for a painting.
 */
package me.oswald.paintingmaker.client;

import com.mojang.blaze3d.platform.InputConstants;

import java.nio.file.Path;

import me.oswald.paintingmaker.PaintingmakerConstants;
import me.oswald.paintingmaker.client.gui.PaintingManagerScreen;
import me.oswald.paintingmaker.client.gui.PaintingPickerScreen;
import me.oswald.paintingmaker.client.io.ClientImageCache;
import me.oswald.paintingmaker.client.io.ClientImageLibrary;
import me.oswald.paintingmaker.client.io.ScreenshotWatcher;
import me.oswald.paintingmaker.client.network.ClientPaintingHandlers;
import me.oswald.paintingmaker.client.render.PaintingTextureManager;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keymapping.v1.KeyMappingHelper;
import net.fabricmc.fabric.api.event.player.UseEntityCallback;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.resources.Identifier;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.decoration.painting.Painting;

@Environment(EnvType.CLIENT)
public class PaintingmakerClient implements ClientModInitializer {
	/**
	 * Set once in onInitializeClient; screens read it directly, so none can open before client
	 * init has run.
	 */
	public static ClientImageLibrary LIBRARY;
	public static ClientImageCache CACHE;

	private static KeyMapping OPEN_MANAGER_KEY;

	static {
		// Allows the AWT file picker to open.
		System.setProperty("java.awt.headless", "false");
	}

	@Override
	public void onInitializeClient() {
		Path root = FabricLoader.getInstance().getConfigDir().resolve(PaintingmakerConstants.MOD_ID);
		LIBRARY = new ClientImageLibrary(root.resolve("library"));
		CACHE = new ClientImageCache(root.resolve("cache"));

		// The texture manager receives the library and cache here, before the tick hook below
		// first calls it.
		PaintingTextureManager.INSTANCE.init(LIBRARY, CACHE);
		ScreenshotWatcher.start(FabricLoader.getInstance().getGameDir(), LIBRARY);
		ClientPaintingHandlers.register();

		// The key starts unbound (InputConstants.UNKNOWN) in this mod's own category, so a player
		// must assign it in the controls menu.
		var category = KeyMapping.Category.register(Identifier.fromNamespaceAndPath(PaintingmakerConstants.MOD_ID, "main"));
		OPEN_MANAGER_KEY = KeyMappingHelper.registerKeyMapping(new KeyMapping(
				"key.paintingmaker.manage_paintings",
				InputConstants.Type.KEYSYM,
				InputConstants.UNKNOWN.getValue(),
				category));

		ClientTickEvents.END_CLIENT_TICK.register(client -> {
			PaintingTextureManager.INSTANCE.tick();

			if (client.gui.screen() == null) {
				// The loop drains every queued click; each sets a fresh manager screen, so only
				// the last one stays open.
				while (OPEN_MANAGER_KEY.consumeClick()) {
					client.gui.setScreen(new PaintingManagerScreen(null));
				}
			}
		});

		// Crouching right-click with the main hand opens the picker for
		// that painting.
		UseEntityCallback.EVENT.register((player, level, hand, entity, hitResult) -> {
			// The callback runs on both logical sides; only the client side with the main hand
			// acts, so one click opens one screen.
			if (!level.isClientSide() || hand != InteractionHand.MAIN_HAND) {
				return InteractionResult.PASS;
			}
			if (player.isCrouching() && entity instanceof Painting painting) {
				Minecraft.getInstance().gui.setScreen(new PaintingPickerScreen(painting));
				return InteractionResult.SUCCESS;
			}
			return InteractionResult.PASS;
		});
	}
}

package me.oswald.paintingmaker;

import me.oswald.paintingmaker.network.PaintingNetworking;
import me.oswald.paintingmaker.server.PaintingImageAttachment;
import me.oswald.paintingmaker.server.ServerPaintingHandlers;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;

public class Paintingmaker implements ModInitializer {
	public void onInitialize() {
		// Channels and data types first, then the server logic that
		// listens on them.
		PaintingNetworking.register();
		PaintingImageAttachment.touch();
		ServerPaintingHandlers.register();
		// Fires on every server stop, not only at game exit, so handler state is shut down each
		// time an integrated server closes.
		ServerLifecycleEvents.SERVER_STOPPED.register(ServerPaintingHandlers::shutdown);
	}
}

/*
 * Declares which custom payloads may travel in each direction during the play phase by registering
 * their codecs with Fabric's payload type registry.
 */
package me.oswald.paintingmaker.network;

import me.oswald.paintingmaker.network.payload.AssignImagePayload;
import me.oswald.paintingmaker.network.payload.ClearImagePayload;
import me.oswald.paintingmaker.network.payload.ImageChunkPayload;
import me.oswald.paintingmaker.network.payload.RequestImageBytesPayload;
import me.oswald.paintingmaker.network.payload.SetImagePayload;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;

/**
 * Registers every custom payload type for the directions it travels in.
 */
public final class PaintingNetworking {

	private PaintingNetworking() {}

	/**
	 * A type must be registered for a direction before a receiver for it is registered or a
	 * payload of it is sent that way.
	 */
	public static void register() {
		PayloadTypeRegistry.serverboundPlay().register(AssignImagePayload.TYPE, AssignImagePayload.CODEC);
		PayloadTypeRegistry.serverboundPlay().register(ClearImagePayload.TYPE, ClearImagePayload.CODEC);
		PayloadTypeRegistry.serverboundPlay().register(RequestImageBytesPayload.TYPE, RequestImageBytesPayload.CODEC);
		PayloadTypeRegistry.serverboundPlay().register(ImageChunkPayload.TYPE, ImageChunkPayload.CODEC);

		PayloadTypeRegistry.clientboundPlay().register(SetImagePayload.TYPE, SetImagePayload.CODEC);
		// RequestImageBytesPayload and ImageChunkPayload appear in both directions because the
		// same types serve client uploads and server downloads.
		PayloadTypeRegistry.clientboundPlay().register(RequestImageBytesPayload.TYPE, RequestImageBytesPayload.CODEC);
		PayloadTypeRegistry.clientboundPlay().register(ImageChunkPayload.TYPE, ImageChunkPayload.CODEC);
	}
}

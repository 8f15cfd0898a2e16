// Stand-in for the host (Fabric API): the client's side of the play connection, in process.
package net.fabricmc.fabric.api.client.networking.v1;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.client.Minecraft;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class ClientPlayNetworking {
	private static final Logger LOGGER = LoggerFactory.getLogger("host");
	private static final Map<Identifier, PlayPayloadHandler<?>> RECEIVERS = new ConcurrentHashMap<>();

	private ClientPlayNetworking() {
	}

	public static <T extends CustomPacketPayload> boolean registerGlobalReceiver(CustomPacketPayload.Type<T> type, PlayPayloadHandler<T> handler) {
		return RECEIVERS.putIfAbsent(type.id(), handler) == null;
	}

	/** Sends to the server: encoded and decoded through the serverbound codec, handled on the server's thread. */
	public static void send(CustomPacketPayload payload) {
		CustomPacketPayload received = PayloadTypeRegistry.serverboundPlay().transfer(payload);
		MinecraftServer server = Minecraft.getInstance().getSingleplayerServer();
		// The one connected player is this client's; while it is not connected the payload is lost.
		for (ServerPlayer player : server.players) {
			server.execute(() -> ServerPlayNetworking.receive(received, player));
		}
	}

	/** Host: hands a payload from the server to the receiver registered for its type. */
	@SuppressWarnings("unchecked")
	public static <T extends CustomPacketPayload> void receive(T payload, Minecraft client) {
		PlayPayloadHandler<T> handler = (PlayPayloadHandler<T>) RECEIVERS.get(payload.type().id());
		if (handler == null) {
			LOGGER.warn("No client receiver for payload {}", payload.type().id());
			return;
		}
		handler.receive(payload, new Context(client));
	}

	@FunctionalInterface
	public interface PlayPayloadHandler<T extends CustomPacketPayload> {
		void receive(T payload, Context context);
	}

	public record Context(Minecraft client) {
	}
}

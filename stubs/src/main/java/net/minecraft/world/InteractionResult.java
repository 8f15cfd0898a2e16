// Stand-in for the host (Minecraft): how an interaction ended.
package net.minecraft.world;

public enum InteractionResult {
	SUCCESS,
	PASS
}

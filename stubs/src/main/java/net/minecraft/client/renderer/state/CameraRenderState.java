// Stand-in for the host (Minecraft): the camera's state for a frame; the stand-in renderer does not use it.
package net.minecraft.client.renderer.state;

public class CameraRenderState {
}

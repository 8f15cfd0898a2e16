// Stand-in for the host (Minecraft): collects what renderers submit for a frame.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.renderer.rendertype.RenderType;

public class SubmitNodeCollector {
	/** Host: each geometry submitted, with its vertices. */
	public final List<Geometry> geometries = new ArrayList<>();

	/** The geometry is built at once, under the pose the stack has now. */
	public void submitCustomGeometry(PoseStack poseStack, RenderType renderType, CustomGeometryRenderer renderer) {
		VertexConsumer buffer = new VertexConsumer();
		renderer.render(poseStack.last(), buffer);
		geometries.add(new Geometry(renderType, buffer.vertices));
	}

	@FunctionalInterface
	public interface CustomGeometryRenderer {
		void render(PoseStack.Pose pose, VertexConsumer buffer);
	}

	public record Geometry(RenderType renderType, List<float[]> vertices) {
	}
}

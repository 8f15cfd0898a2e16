// Stand-in for the host (Minecraft): takes vertices and keeps them (position, uv, light) for the console to print.
package com.mojang.blaze3d.vertex;

import java.util.ArrayList;
import java.util.List;

import org.joml.Vector3f;

public class VertexConsumer {
	/** Each vertex as x, y, z, u, v, light. */
	public final List<float[]> vertices = new ArrayList<>();

	private float[] current() {
		return vertices.get(vertices.size() - 1);
	}

	public VertexConsumer addVertex(PoseStack.Pose pose, float x, float y, float z) {
		Vector3f position = pose.pose().transformPosition(x, y, z, new Vector3f());
		vertices.add(new float[]{position.x, position.y, position.z, 0, 0, 0});
		return this;
	}

	public VertexConsumer setColor(int argb) {
		return this;
	}

	public VertexConsumer setUv(float u, float v) {
		current()[3] = u;
		current()[4] = v;
		return this;
	}

	public VertexConsumer setOverlay(int overlay) {
		return this;
	}

	public VertexConsumer setLight(int light) {
		current()[5] = light;
		return this;
	}

	public VertexConsumer setNormal(PoseStack.Pose pose, float x, float y, float z) {
		return this;
	}
}

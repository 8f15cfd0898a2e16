// Stand-in for the host (Minecraft): the horizontal directions, in the order of their 2D data values.
package net.minecraft.core;

public enum Direction {
	SOUTH,
	WEST,
	NORTH,
	EAST;

	public int get2DDataValue() {
		return ordinal();
	}
}

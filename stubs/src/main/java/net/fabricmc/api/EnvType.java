// Stand-in for the host (Fabric Loader): the physical sides.
package net.fabricmc.api;

public enum EnvType {
	CLIENT,
	SERVER
}

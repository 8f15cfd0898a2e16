// Stand-in for the host (Fabric Loader): the game and config directories.
package net.fabricmc.loader.api;

import java.nio.file.Path;

public final class FabricLoader {
	private static final FabricLoader INSTANCE = new FabricLoader();

	private Path gameDir = Path.of("run");

	private FabricLoader() {
	}

	public static FabricLoader getInstance() {
		return INSTANCE;
	}

	public Path getGameDir() {
		return gameDir;
	}

	public Path getConfigDir() {
		return gameDir.resolve("config");
	}

	/** Set by the launcher from its --gameDir argument. */
	public void setGameDir(Path gameDir) {
		this.gameDir = gameDir;
	}
}

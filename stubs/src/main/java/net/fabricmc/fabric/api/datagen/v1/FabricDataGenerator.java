// Stand-in for the host (Fabric API): collects the packs a data generator creates.
package net.fabricmc.fabric.api.datagen.v1;

import java.util.ArrayList;
import java.util.List;

public final class FabricDataGenerator {
	private final List<Pack> packs = new ArrayList<>();

	public Pack createPack() {
		Pack pack = new Pack();
		packs.add(pack);
		return pack;
	}

	public List<Pack> getPacks() {
		return packs;
	}

	/** A pack with no providers: the stand-in writes no files. */
	public static final class Pack {
	}
}

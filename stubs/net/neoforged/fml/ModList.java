// Stand-in for NeoForge FML's ModList: answers for the mods that were loaded.
package net.neoforged.fml;

import net.neoforged.fml.loading.LoadingModList;

public final class ModList {
    private static final ModList INSTANCE = new ModList();

    private ModList() {}

    public static ModList get() {
        // Never null here, unlike FML, whose ModList is null early in loading.
        return INSTANCE;
    }

    public boolean isLoaded(String modId) {
        LoadingModList mods = LoadingModList.get();
        return mods != null && mods.getMods().stream().anyMatch(mod -> modId.equals(mod.getModId()));
    }
}

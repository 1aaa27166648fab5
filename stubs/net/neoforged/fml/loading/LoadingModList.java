// Stand-in for NeoForge FML's LoadingModList: the mods found in the mods folder, null until FML fills it.
package net.neoforged.fml.loading;

import java.util.List;

import net.neoforged.fml.loading.moddiscovery.ModInfo;

public final class LoadingModList {
    private static LoadingModList INSTANCE;

    private final List<ModInfo> mods;

    private LoadingModList(List<ModInfo> mods) {
        this.mods = List.copyOf(mods);
    }

    /**
     * Fills the list with the mods found in the mods folder, as FML does once at start-up.
     */
    public static LoadingModList of(List<ModInfo> mods) {
        INSTANCE = new LoadingModList(mods);
        return INSTANCE;
    }

    public static LoadingModList get() {
        return INSTANCE;
    }

    public List<ModInfo> getMods() {
        return mods;
    }
}

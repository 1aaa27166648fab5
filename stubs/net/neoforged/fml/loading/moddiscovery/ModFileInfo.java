// Stand-in for NeoForge FML's ModFileInfo: what FML read from one mod file.
package net.neoforged.fml.loading.moddiscovery;

public class ModFileInfo {
    private final ModFile file;

    public ModFileInfo(ModFile file) {
        this.file = file;
    }

    public ModFile getFile() {
        return file;
    }
}

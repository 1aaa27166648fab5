// Stand-in for NeoForge FML's ModFile: a jar in the mods folder.
package net.neoforged.fml.loading.moddiscovery;

import java.nio.file.Path;

public class ModFile {
    private final Path filePath;

    public ModFile(Path filePath) {
        this.filePath = filePath;
    }

    public String getFileName() {
        return filePath.getFileName().toString();
    }
}

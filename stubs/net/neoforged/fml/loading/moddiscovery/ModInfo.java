// Stand-in for NeoForge FML's ModInfo: one mod of a mod file.
package net.neoforged.fml.loading.moddiscovery;

import org.apache.maven.artifact.versioning.ArtifactVersion;

public class ModInfo {
    private final ModFileInfo owningFile;
    private final String modId;
    private final ArtifactVersion version;

    /**
     * Takes the id unchecked; NeoForge reads it from metadata and rejects malformed ids.
     */
    public ModInfo(ModFileInfo owningFile, String modId, ArtifactVersion version) {
        this.owningFile = owningFile;
        this.modId = modId;
        this.version = version;
    }

    public ModFileInfo getOwningFile() {
        return owningFile;
    }

    public String getModId() {
        return modId;
    }

    public ArtifactVersion getVersion() {
        return version;
    }
}

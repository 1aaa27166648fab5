/*
 * Reports whether a specific build of another mod is present during loading, using NeoForge's
 * LoadingModList. Each has...Target method pairs a mod id with one pinned version string and jar
 * file name, then delegates to hasExactModFile, which requires all three to match on a single
 * loaded mod. hasMod checks only the id. Both return false when LoadingModList.get() returns null,
 * so early callers see every mod as absent.
 */
package com.github.elvitec.rollypat.neoforge.mixinplugin;

import net.neoforged.fml.loading.LoadingModList;

public final class TargetModVersions {
    /**
     * Version constants are compared with the mod's version via toString, and file constants with
     * the owning jar's file name. Both must match exactly, including case and build suffix.
     */
    private static final String EXPANDED_AE_VERSION = "2.1.1";
    private static final String EXPANDED_AE_FILE = "expandedae-2.1.1.jar";
    private static final String GTCEU_VERSION = "7.0.2";
    private static final String GTCEU_FILE = "gtceu-1.21.1-7.0.2.jar";
    private static final String QIO_INTEGRATIONS_VERSION = "1.0.2";
    private static final String QIO_INTEGRATIONS_FILE = "QIOIntegrations-1_21_1-neoforge-1.0.2.jar";
    private static final String DRUIDS_VERSION = "1.2+1.21.1";
    private static final String DRUIDS_FILE = "druids-neoforge-1.2+1.21.1.jar";
    private static final String SPECTRUM_VERSION = "1.11.9-1.21.1-neo";
    private static final String SPECTRUM_FILE = "spectrum-1.11.9-1.21.1-neo.jar";
    private static final String WITHER_REINCARNATED_VERSION = "1.1.0";
    private static final String WITHER_REINCARNATED_FILE = "witherreincarnated-1.21.1-1.0.5.jar";
    private static final String ALEXS_CAVES_DELIGHT_VERSION = "1.0.28";
    private static final String ALEXS_CAVES_DELIGHT_FILE = "alexscavesdelight-1.0.28.jar";
    private static final String VALKYRIEN_SKIES_VERSION =
            "2.3.0-beta.8+35e8864bfe-unofficial";
    private static final String VALKYRIEN_SKIES_FILE =
            "valkyrienskies-1-21-1-2.3.0-beta.8+35e8864bfe_unofficial.jar";

    private TargetModVersions() {
    }

    public static boolean hasExpandedAeTarget() {
        return hasExactModFile("expandedae", EXPANDED_AE_VERSION, EXPANDED_AE_FILE);
    }

    public static boolean hasGtceuTarget() {
        return hasExactModFile("gtceu", GTCEU_VERSION, GTCEU_FILE);
    }

    public static boolean hasQioIntegrationsTarget() {
        return hasExactModFile("qiointegrations", QIO_INTEGRATIONS_VERSION, QIO_INTEGRATIONS_FILE);
    }

    public static boolean hasDruidsTarget() {
        return hasExactModFile("druids", DRUIDS_VERSION, DRUIDS_FILE);
    }

    public static boolean hasSpectrumTarget() {
        return hasExactModFile("spectrum", SPECTRUM_VERSION, SPECTRUM_FILE);
    }

    public static boolean hasWitherReincarnatedTarget() {
        return hasExactModFile("witherreincarnated", WITHER_REINCARNATED_VERSION, WITHER_REINCARNATED_FILE);
    }

    public static boolean hasAlexsCavesDelightTarget() {
        return hasExactModFile("alexscavesdelight", ALEXS_CAVES_DELIGHT_VERSION, ALEXS_CAVES_DELIGHT_FILE);
    }

    public static boolean hasValkyrienSkiesTarget() {
        return hasExactModFile("valkyrienskies", VALKYRIEN_SKIES_VERSION, VALKYRIEN_SKIES_FILE);
    }

    /**
     * Matches on mod id alone, so any version or file name counts.
     */
    public static boolean hasMod(String modId) {
        LoadingModList loadingModList = LoadingModList.get();
        return loadingModList != null && loadingModList.getMods().stream().anyMatch(mod -> modId.equals(mod.getModId()));
    }

    /**
     * Varargs lets a mod accept several file names, though each caller here passes one. An empty
     * array would never match, because the loop finds nothing and falls through to false.
     */
    private static boolean hasExactModFile(String modId, String expectedVersion, String... expectedFileNames) {
        LoadingModList loadingModList = LoadingModList.get();

        return loadingModList != null && loadingModList.getMods().stream().anyMatch(mod -> {
            // Id and version are checked before the file. For example, expandedae at version 2.1.0
            // fails here without its jar name being read.
            if (!modId.equals(mod.getModId()) || !expectedVersion.equals(mod.getVersion().toString())) {
                return false;
            }

            // The name comes from the mod's owning file, so a renamed jar fails even when the id
            // and version are right.
            String actualFileName = mod.getOwningFile().getFile().getFileName();
            for (String expectedFileName : expectedFileNames) {
                if (expectedFileName.equals(actualFileName)) {
                    return true;
                }
            }

            // No accepted name matched this mod, so anyMatch moves on to the next loaded mod.
            return false;
        });
    }
}

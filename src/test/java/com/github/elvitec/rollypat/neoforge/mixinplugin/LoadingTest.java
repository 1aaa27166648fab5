/*
 * Checks the mod's start-up against its real resource files. Constructing the mod must log its
 * common-setup line. The mixin config plugin must apply each listed mixin only with its target
 * mod's exact build, and the service-registered MixinSquared canceller must cancel only listed
 * mixins of an exact build. Installed mods are faked through installMods, with id:version:file
 * strings, and through clearMods; that state is static, so each check installs its list just
 * before asking.
 */
package com.github.elvitec.rollypat.neoforge.mixinplugin;

import static com.github.elvitec.rollypat.example.LoadRollyPAT.installMods;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.bawnorton.mixinsquared.api.MixinCanceller;
import com.electronwill.nightconfig.core.Config;
import com.github.elvitec.rollypat.example.LoadRollyPAT;
import com.github.elvitec.rollypat.neoforge.RollyPATNeoForge;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.List;
import java.util.ServiceLoader;

import net.neoforged.fml.loading.LoadingModList;

import org.junit.jupiter.api.Test;
import org.spongepowered.asm.mixin.extensibility.IMixinConfigPlugin;

/**
 * Loads the mod from its real resource files, as the start example does.
 */
class LoadingTest {
    /**
     * The gtceu entry the test expects the ContentJS mixin to apply with; both the version and the
     * file name count.
     */
    private static final String GTCEU = "gtceu:7.0.2:gtceu-1.21.1-7.0.2.jar";
    private static final String MIXIN = "com.github.elvitec.rollypat.neoforge.mixin.";

    /**
     * Nulls the static LoadingModList.INSTANCE by reflection, so the plugin is asked with no mod
     * list at all; both mixins are then expected to be refused.
     */
    static void clearMods() throws ReflectiveOperationException {
        var instance = LoadingModList.class.getDeclaredField("INSTANCE");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @Test
    void modConstructionRunsTheCommonSetup() throws Exception {
        // System.err is swapped for a buffer to catch the setup log and restored in finally, so a
        // throwing construction cannot leave the error stream redirected.
        PrintStream err = System.err;
        var log = new ByteArrayOutputStream();
        System.setErr(new PrintStream(log, true));
        try {
            assertInstanceOf(RollyPATNeoForge.class, LoadRollyPAT.constructMod("rollypat"));
        } finally {
            System.setErr(err);
        }
        assertTrue(log.toString().contains("RollyPAT is set up for neoforge."), log::toString);
    }

    @Test
    void pluginGatesEachListedMixinOnTheExactBuild() throws Exception {
        Config modsToml = LoadRollyPAT.modsToml();
        assertEquals("rollypat.mixins.json", modsToml.<List<Config>>get("mixins").getFirst().get("config"));
        JsonObject config = LoadRollyPAT.mixinConfig(modsToml);
        // Every mixin the config lists must name at least one target; the mixin name is the
        // failure message.
        for (String mixin : LoadRollyPAT.mixinClassNames(config)) {
            assertFalse(LoadRollyPAT.targets(mixin).isEmpty(), mixin);
        }
        IMixinConfigPlugin plugin = LoadRollyPAT.plugin(config);
        String contentJs = MIXIN + "gtceu.ContentJSMixin";
        String repExtReg = MIXIN + "repextreg.RecipeManagerMixin";

        clearMods();
        assertFalse(plugin.shouldApplyMixin("ContentJS", contentJs));
        assertFalse(plugin.shouldApplyMixin("RecipeManager", repExtReg));

        // rep_ext_reg passes even with a jar named anything.jar, but an unlisted mixin is refused
        // even with gtceu present.
        installMods(List.of(GTCEU, "rep_ext_reg:0.1:anything.jar"));
        assertTrue(plugin.shouldApplyMixin("ContentJS", contentJs));
        assertTrue(plugin.shouldApplyMixin("RecipeManager", repExtReg));
        assertFalse(plugin.shouldApplyMixin("ContentJS", MIXIN + "gtceu.UnknownMixin"));

        // A newer version, or the right version under another file name, turns the gtceu mixin
        // off.
        installMods(List.of("gtceu:7.0.3:gtceu-1.21.1-7.0.3.jar"));
        assertFalse(plugin.shouldApplyMixin("ContentJS", contentJs));
        installMods(List.of("gtceu:7.0.2:gtceu-renamed.jar"));
        assertFalse(plugin.shouldApplyMixin("ContentJS", contentJs));
    }

    @Test
    void cancellerFoundByServiceLoaderCancelsOnlyListedMixinsOfTheExactBuild() {
        // The canceller is the first MixinCanceller the service loader finds; each call passes an
        // empty target list.
        MixinCanceller canceller = ServiceLoader.load(MixinCanceller.class).findFirst().orElseThrow();
        String spectrum = "de.dafuqs.spectrum.mixin.EntityTypeMixin";

        installMods(List.of("spectrum:1.11.9-1.21.1-neo:spectrum-1.11.9-1.21.1-neo.jar"));
        assertTrue(canceller.shouldCancel(List.of(), spectrum));
        assertFalse(canceller.shouldCancel(List.of(), "de.dafuqs.spectrum.mixin.OtherMixin"));

        installMods(List.of("spectrum:1.11.8-1.21.1-neo:spectrum-1.11.8-1.21.1-neo.jar"));
        assertFalse(canceller.shouldCancel(List.of(), spectrum));
    }
}

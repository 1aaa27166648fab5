/*
 * Decides, for each mixin class name, whether the MixinSquared canceller drops another mod's
 * mixin. Six listed mixins are cancelled only when TargetModVersions finds the exact mod version
 * and jar file they belong to. Every other mixin is left alone.
 */
package com.github.elvitec.rollypat.neoforge.mixinplugin;

import com.bawnorton.mixinsquared.api.MixinCanceller;

import java.util.List;

public final class RollyPATMixinCanceller implements MixinCanceller {

    /**
     * Names are matched by exact string equality, so a mixin that is renamed or moved to another
     * package no longer matches and is never cancelled.
     */
    private static final String EXPANDED_AE_APPFLUX_MIXIN =
            "lu.kolja.expandedae.mixin.compat.appflux.AppFluxMixinPatternProviderLogic";

    private static final String SPECTRUM_ENTITY_TYPE_MIXIN =
            "de.dafuqs.spectrum.mixin.EntityTypeMixin";

    private static final String VS_ARGUMENT_TYPE_INFOS_MIXIN =
            "org.valkyrienskies.mod.mixin.feature.commands.MixinArgumentTypeInfos";

    private static final String VS_SODIUM_RENDER_SECTION_MANAGER_MIXIN =
            "org.valkyrienskies.mod.mixin.mod_compat.sodium.MixinRenderSectionManager";

    private static final String VS_MEKANISM_MIXIN =
            "org.valkyrienskies.mod.forge.mixin.compat.mekanism.MixinRadiationManager";

    private static final String VS_MODULAR_ROUTERS_MIXIN =
            "org.valkyrienskies.mod.forge.mixin.compat.modular_routers.MixinRouterMenu";

    @Override
    public boolean shouldCancel(List<String> targetClassNames, String mixinClassName) {
        // A switch on a String compares with equals, so the constants must be compile-time
        // constants, as these static final literals are.
        return switch (mixinClassName) {
            case EXPANDED_AE_APPFLUX_MIXIN -> TargetModVersions.hasExpandedAeTarget();
            case SPECTRUM_ENTITY_TYPE_MIXIN -> TargetModVersions.hasSpectrumTarget();
            // All four Valkyrien Skies mixins share one check, so they are cancelled or kept
            // together.
            case VS_ARGUMENT_TYPE_INFOS_MIXIN -> TargetModVersions.hasValkyrienSkiesTarget();
            case VS_SODIUM_RENDER_SECTION_MANAGER_MIXIN -> TargetModVersions.hasValkyrienSkiesTarget();
            case VS_MEKANISM_MIXIN -> TargetModVersions.hasValkyrienSkiesTarget();
            case VS_MODULAR_ROUTERS_MIXIN -> TargetModVersions.hasValkyrienSkiesTarget();
            // Unlisted mixins return false and apply as usual.
            default -> false;
        };
    }
}

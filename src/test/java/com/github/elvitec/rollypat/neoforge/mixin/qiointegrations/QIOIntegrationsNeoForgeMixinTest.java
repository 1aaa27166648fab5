/*
 * Checks that rollypat$initializeRefinedStorage registers QIO's provider factory with Refined
 * Storage only when refinedstorage is in the mod list. It installs a list without it and expects
 * no factory. It then installs a list with it and expects exactly one
 * QioExternalStorageProviderFactory.
 */
package com.github.elvitec.rollypat.neoforge.mixin.qiointegrations;

import static com.github.elvitec.rollypat.neoforge.mixin.MixinMethods.call;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;

import com.github.elvitec.rollypat.example.LoadRollyPAT;
import com.refinedmods.refinedstorage.common.api.RefinedStorageApi;

import gg.drak.qiointegrations.refinedstorage.QioExternalStorageProviderFactory;

import java.util.List;

import org.junit.jupiter.api.Test;

class QIOIntegrationsNeoForgeMixinTest {
    @Test
    void registersTheProviderOnlyWithRefinedStorage() throws Throwable {
        List<Object> factories = RefinedStorageApi.INSTANCE.getExternalStorageProviderFactories();
        // The list belongs to the static INSTANCE, so it is cleared first and the count of one
        // below counts only this test's registration.
        factories.clear();

        // Called as the rewritten constructor calls it, with the mod's own class loader.
        LoadRollyPAT.installMods(List.of("qiointegrations:1.0.2:QIOIntegrations-1_21_1-neoforge-1.0.2.jar"));
        call(QIOIntegrationsNeoForgeMixin.class, "rollypat$initializeRefinedStorage", null, getClass().getClassLoader());
        assertEquals(List.of(), factories);

        LoadRollyPAT.installMods(List.of("refinedstorage:2.0.0:refinedstorage-neoforge-2.0.0.jar"));
        call(QIOIntegrationsNeoForgeMixin.class, "rollypat$initializeRefinedStorage", null, getClass().getClassLoader());
        assertEquals(1, factories.size());
        assertInstanceOf(QioExternalStorageProviderFactory.class, factories.getFirst());
    }
}

package com.github.elvitec.rollypat.neoforge.mixin.qiointegrations;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;

import com.github.elvitec.rollypat.example.LoadRollyPAT;
import com.refinedmods.refinedstorage.common.api.RefinedStorageApi;

import gg.drak.qiointegrations.refinedstorage.QioExternalStorageProviderFactory;

import java.lang.reflect.Method;
import java.util.List;

import org.junit.jupiter.api.Test;

class QIOIntegrationsNeoForgeMixinTest {
    @Test
    void registersTheProviderOnlyWithRefinedStorage() throws Exception {
        // Called as the rewritten constructor calls it, with the mod's own class loader.
        Method initialize = QIOIntegrationsNeoForgeMixin.class
                .getDeclaredMethod("rollypat$initializeRefinedStorage", ClassLoader.class);
        initialize.setAccessible(true);
        List<Object> factories = RefinedStorageApi.INSTANCE.getExternalStorageProviderFactories();
        factories.clear();

        LoadRollyPAT.installMods(List.of("qiointegrations:1.0.2:QIOIntegrations-1_21_1-neoforge-1.0.2.jar"));
        initialize.invoke(null, getClass().getClassLoader());
        assertEquals(List.of(), factories);

        LoadRollyPAT.installMods(List.of("refinedstorage:2.0.0:refinedstorage-neoforge-2.0.0.jar"));
        initialize.invoke(null, getClass().getClassLoader());
        assertEquals(1, factories.size());
        assertInstanceOf(QioExternalStorageProviderFactory.class, factories.getFirst());
    }
}

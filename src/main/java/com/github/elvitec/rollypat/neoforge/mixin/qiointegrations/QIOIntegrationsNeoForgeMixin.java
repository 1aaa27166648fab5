package com.github.elvitec.rollypat.neoforge.mixin.qiointegrations;

import java.lang.reflect.Method;

import net.neoforged.fml.ModList;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.Unique;

/**
 * Gives QIO Integrations' NeoForge entry point the Refined Storage registration that the plugin
 * moves out of its constructor, so that the constructor links no Refined Storage type.
 */
@Pseudo
@Mixin(targets = "gg/drak/qiointegrations/neoforge/QIOIntegrationsNeoForge", remap = false)
public abstract class QIOIntegrationsNeoForgeMixin {
    @Unique
    private static final String rollypat$refinedStorageApiClass =
            "com.refinedmods.refinedstorage.common.api.RefinedStorageApi";

    @Unique
    private static final String rollypat$providerFactoryClass =
            "gg.drak.qiointegrations.refinedstorage.QioExternalStorageProviderFactory";

    /**
     * Registers QIO's external storage provider factory with Refined Storage, loading both through
     * the mod's own class loader, only when Refined Storage is loaded.
     */
    @Unique
    private static void rollypat$initializeRefinedStorage(ClassLoader classLoader) {
        // This is checked before any Refined Storage class is named. Without refinedstorage, none
        // of its classes is loaded.
        if (!ModList.get().isLoaded("refinedstorage")) {
            return;
        }

        try {
            // Both classes are named only as strings and loaded through the given loader, so the
            // merged class holds no direct reference to them.
            Class<?> refinedStorageApi = Class.forName(rollypat$refinedStorageApiClass, true, classLoader);
            // INSTANCE is a static field, so no receiver is passed.
            Object api = refinedStorageApi.getField("INSTANCE").get(null);
            Object factory = Class.forName(rollypat$providerFactoryClass, true, classLoader)
                    .getConstructor()
                    .newInstance();
            // The method is found by name, since its parameter is Refined Storage's factory type.
            for (Method method : refinedStorageApi.getMethods()) {
                // The isInstance check picks the one-parameter overload that accepts this factory.
                // Only the first match is called.
                if ("addExternalStorageProviderFactory".equals(method.getName())
                        && method.getParameterCount() == 1
                        && method.getParameterTypes()[0].isInstance(factory)) {
                    method.invoke(api, factory);
                    return;
                }
            }
            // If no method fits, the error is reported through the same IllegalStateException as
            // any reflection failure.
            throw new NoSuchMethodException(rollypat$refinedStorageApiClass + ".addExternalStorageProviderFactory");
        } catch (ReflectiveOperationException exception) {
            throw new IllegalStateException(
                    "RollyPAT could not register QIO Integrations 1.0.2's Refined Storage provider.",
                    exception
            );
        }
    }
}

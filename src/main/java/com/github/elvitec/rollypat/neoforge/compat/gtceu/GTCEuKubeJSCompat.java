/*
 * Supplies KubeJS recipe component types for GTCEu recipe components. legacyComponentType builds a
 * unit type for a component on its first request and caches it, naming it through a fixed identity
 * lookup. javaMapType and capabilityMapType each return one type that a holder class creates on
 * first use. Types are built only when a caller first asks for them.
 */
package com.github.elvitec.rollypat.neoforge.compat.gtceu;

import com.gregtechceu.gtceu.GTCEu;
import com.gregtechceu.gtceu.integration.kjs.recipe.components.CapabilityMap;
import com.gregtechceu.gtceu.integration.kjs.recipe.components.CapabilityMapComponent;
import com.gregtechceu.gtceu.integration.kjs.recipe.components.GTRecipeComponents;
import com.gregtechceu.gtceu.integration.kjs.recipe.components.JavaMapRecipeComponent;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import dev.latvian.mods.kubejs.recipe.component.RecipeComponent;
import dev.latvian.mods.kubejs.recipe.component.RecipeComponentType;

import java.util.IdentityHashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

public final class GTCEuKubeJSCompat {
    /**
     * Keys are compared by reference, so two equal but distinct component objects get separate
     * entries; every access goes through the synchronized method below.
     */
    private static final Map<RecipeComponent<?>, RecipeComponentType<?>> LEGACY_TYPES = new IdentityHashMap<>();

    private GTCEuKubeJSCompat() {}

    /**
     * Synchronized because IdentityHashMap is not thread-safe. When legacyTypeId throws for an
     * unknown component, computeIfAbsent stores nothing, so later calls with that component throw
     * again instead of returning a cached value.
     */
    public static synchronized RecipeComponentType<?> legacyComponentType(RecipeComponent<?> component) {
        return LEGACY_TYPES.computeIfAbsent(component, key -> {
            ResourceLocation id = GTCEu.id(legacyTypeId(key));
            return RecipeComponentType.unit(id, (RecipeComponent<Object>) key);
        });
    }

    /**
     * Matches GTCEu's constants by reference, and the ids differ from the constant names:
     * RESOURCE_LOCATION gives "tag" and TAG gives "nbt_tag".
     */
    private static String legacyTypeId(RecipeComponent<?> component) {
        if (component == GTRecipeComponents.TAG) return "nbt_tag";
        if (component == GTRecipeComponents.RESOURCE_LOCATION) return "tag";
        if (component == GTRecipeComponents.RECIPE_CAPABILITY) return "recipe_capability";
        if (component == GTRecipeComponents.CHANCE_LOGIC) return "chance_logic";
        if (component == GTRecipeComponents.RECIPE_CONDITION) return "recipe_condition";
        if (component == GTRecipeComponents.ENERGY_STACK) return "energy_stack";

        throw new IllegalArgumentException("Unknown GTCEu 7.0.2 legacy recipe component: " + component.getClass().getName());
    }

    public static RecipeComponentType<?> javaMapType() {
        return JavaMapTypeHolder.TYPE;
    }

    public static RecipeComponentType<CapabilityMap> capabilityMapType() {
        return CapabilityMapTypeHolder.TYPE;
    }

    /**
     * The JVM initializes this holder on the first read of TYPE, so the type and its codec are
     * built once, lazily and without explicit locking.
     */
    private static final class JavaMapTypeHolder {
        /**
         * Reads the "key" and "value" fields, decodes each as a nested recipe component through
         * the context's component codec, and builds a JavaMapRecipeComponent from the pair.
         */
        private static final RecipeComponentType<?> TYPE = RecipeComponentType.dynamic(
                GTCEu.id("java_map"),
                (type, ctx) -> RecordCodecBuilder.<JavaMapRecipeComponent<?, ?>>mapCodec(instance -> instance.group(
                        ctx.recipeComponentCodec().fieldOf("key").forGetter(JavaMapRecipeComponent::key),
                        ctx.recipeComponentCodec().fieldOf("value").forGetter(JavaMapRecipeComponent::value)
                ).apply(instance, JavaMapRecipeComponent::new))
        );
    }

    private static final class CapabilityMapTypeHolder {
        /**
         * Raw casts let the untyped unit type be exposed as RecipeComponentType<CapabilityMap>.
         */
        private static final RecipeComponentType<CapabilityMap> TYPE = (RecipeComponentType) RecipeComponentType.unit(
                GTCEu.id("capability_map"),
                (RecipeComponent) CapabilityMapComponent.INSTANCE
        );
    }
}

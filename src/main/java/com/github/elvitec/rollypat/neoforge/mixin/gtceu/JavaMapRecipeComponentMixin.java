/*
 * Replaces KubeJS replacement for GTCEu's Java map recipe component by running every entry's value
 * through the map's value component. The map is copied into a HashMap on the first changed value,
 * and the original instance is returned when nothing changes. The Context-based overload builds a
 * RecipeScriptContext and delegates, and type() comes from GTCEuKubeJSCompat.
 */
package com.github.elvitec.rollypat.neoforge.mixin.gtceu;

import com.github.elvitec.rollypat.neoforge.compat.gtceu.GTCEuKubeJSCompat;
import com.gregtechceu.gtceu.integration.kjs.recipe.components.JavaMapRecipeComponent;

import dev.latvian.mods.kubejs.recipe.KubeRecipe;
import dev.latvian.mods.kubejs.recipe.RecipeScriptContext;
import dev.latvian.mods.kubejs.recipe.component.RecipeComponent;
import dev.latvian.mods.kubejs.recipe.component.RecipeComponentType;
import dev.latvian.mods.kubejs.recipe.match.ReplacementMatchInfo;
import dev.latvian.mods.kubejs.util.ErrorStack;
import dev.latvian.mods.rhino.Context;

import java.util.HashMap;
import java.util.Map;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Overwrite;
import org.spongepowered.asm.mixin.Shadow;

/**
 * Forwards replacement of every map entry's value to the map's value component.
 */
@Mixin(value = JavaMapRecipeComponent.class, remap = false)
public abstract class JavaMapRecipeComponentMixin<K, V> implements RecipeComponent<Map<K, V>> {

    @Shadow
    public abstract RecipeComponent<V> value();

    /**
     * Replaces values through the value component, copying the map on the first change.
     */
    public Map<K, V> replace(RecipeScriptContext cx, Map<K, V> original, ReplacementMatchInfo match, Object with) {
        var map = original;
        var valueComponent = value();

        for (var entry : original.entrySet()) {
            var result = valueComponent.replace(cx, entry.getValue(), match, with);

            // Change is tested by reference, so a value component that returns a new but equal
            // object still causes a copy and a put.
            if (result != entry.getValue()) {
                if (map == original) {
                    // Writes go to this copy, so the map being iterated is not modified; the copy
                    // is a plain HashMap whatever map type original was.
                    map = new HashMap<>(original);
                }

                map.put(entry.getKey(), result);
            }
        }

        return map;
    }

    public RecipeComponentType<?> type() {
        return GTCEuKubeJSCompat.javaMapType();
    }

    /**
     * Forwards the Context-based overload to the {@link RecipeScriptContext} implementation.
     */
    @Overwrite
    public Map<K, V> replace(Context cx, KubeRecipe recipe, Map<K, V> original, ReplacementMatchInfo match, Object with) {
        return replace(new RecipeScriptContext.Impl(cx, recipe, new ErrorStack()), original, match, with);
    }
}

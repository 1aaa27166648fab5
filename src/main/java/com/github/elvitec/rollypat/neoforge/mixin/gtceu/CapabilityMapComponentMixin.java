/*
 * Replaces KubeJS matching and replacement for GTCEu capability maps, in which each recipe
 * capability maps to a list of contents. Both methods look up each capability in
 * GTRecipeComponents.VALID_CAPS, skip capabilities with no component there, and hand each content
 * to that component. Replacement is copy-on-write: when no content changes, the same map instance
 * comes back, and otherwise changed lists are rebuilt as copies. The Context-based overload builds
 * a RecipeScriptContext and runs the same replacement code, and type() takes its component type
 * from GTCEuKubeJSCompat.
 */
package com.github.elvitec.rollypat.neoforge.mixin.gtceu;

import com.github.elvitec.rollypat.neoforge.compat.gtceu.GTCEuKubeJSCompat;
import com.gregtechceu.gtceu.api.capability.recipe.RecipeCapability;
import com.gregtechceu.gtceu.api.recipe.content.Content;
import com.gregtechceu.gtceu.integration.kjs.recipe.components.CapabilityMap;
import com.gregtechceu.gtceu.integration.kjs.recipe.components.CapabilityMapComponent;
import com.gregtechceu.gtceu.integration.kjs.recipe.components.ContentJS;
import com.gregtechceu.gtceu.integration.kjs.recipe.components.GTRecipeComponents;

import dev.latvian.mods.kubejs.recipe.KubeRecipe;
import dev.latvian.mods.kubejs.recipe.RecipeScriptContext;
import dev.latvian.mods.kubejs.recipe.component.RecipeComponent;
import dev.latvian.mods.kubejs.recipe.component.RecipeComponentType;
import dev.latvian.mods.kubejs.recipe.filter.RecipeMatchContext;
import dev.latvian.mods.kubejs.recipe.match.ReplacementMatchInfo;
import dev.latvian.mods.kubejs.util.ErrorStack;
import dev.latvian.mods.rhino.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Overwrite;

/**
 * Runs KubeJS matching and replacement for a capability map through the cached {@link ContentJS}
 * components in {@link GTRecipeComponents#VALID_CAPS}, keyed by {@link RecipeCapability}.
 */
@Mixin(value = CapabilityMapComponent.class, remap = false)
public abstract class CapabilityMapComponentMixin implements RecipeComponent<CapabilityMap> {

    /**
     * Returns whether any content in the capability map matches the requested content.
     */
    public boolean matches(RecipeMatchContext cx, CapabilityMap value, ReplacementMatchInfo match) {
        // Returns true on the first content that matches in any capability, so an empty map, or
        // one whose capabilities all lack a VALID_CAPS component, yields false.
        for (Map.Entry<RecipeCapability<?>, List<Content>> entry : value.entrySet()) {
            var component = GTRecipeComponents.VALID_CAPS.get(entry.getKey());
            // A capability with no KubeJS component in VALID_CAPS cannot be matched, so it is
            // skipped rather than treated as an error.
            if (component == null) {
                continue;
            }

            // Typed as a RecipeComponent of Content so that each list element can be passed
            // straight in.
            RecipeComponent<Content> recipeComponent = component;
            for (var content : entry.getValue()) {
                if (recipeComponent.matches(cx, content, match)) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Replaces values in a capability map through the cached components.
     */
    public CapabilityMap replace(RecipeScriptContext cx, CapabilityMap original, ReplacementMatchInfo match, Object with) {
        // This stays the same instance as original until the first capability whose list changes,
        // so a caller can tell "nothing replaced" by identity.
        var replacement = original;

        for (Map.Entry<RecipeCapability<?>, List<Content>> entry : original.entrySet()) {
            var component = GTRecipeComponents.VALID_CAPS.get(entry.getKey());
            if (component == null) {
                continue;
            }

            RecipeComponent<Content> recipeComponent = component;

            var values = entry.getValue();
            var replacedValues = values;

            // For a list [a, b, c] where only b is replaced, the list is copied once at index 1
            // and the copy becomes [a, b', c]; a and c keep their instances.
            for (int i = 0; i < values.size(); i++) {
                var value = values.get(i);
                var result = recipeComponent.replace(cx, value, match, with);

                // Change is tested with equals, so a replacement equal to the old content leaves
                // the original list in place.
                if (!result.equals(value)) {
                    if (replacedValues == values) {
                        // Copy before the first change so the original list is not mutated.
                        replacedValues = new ArrayList<>(values);
                    }

                    replacedValues.set(i, result);
                }
            }

            // Only capabilities whose list actually changed are written into the replacement map.
            if (replacedValues != values) {
                if (replacement == original) {
                    // Only copy the map when a change is needed.
                    replacement = new CapabilityMap(original);
                }

                replacement.put(entry.getKey(), replacedValues);
            }
        }

        return replacement;
    }

    public RecipeComponentType<CapabilityMap> type() {
        return GTCEuKubeJSCompat.capabilityMapType();
    }

    /**
     * Forwards the Context-based overload to the {@link RecipeScriptContext} implementation.
     */
    @Overwrite
    public CapabilityMap replace(Context cx, KubeRecipe recipe, CapabilityMap original, ReplacementMatchInfo match, Object with) {
        // Each call wraps the Rhino context and recipe with its own new ErrorStack.
        return replace(new RecipeScriptContext.Impl(cx, recipe, new ErrorStack()), original, match, with);
    }
}

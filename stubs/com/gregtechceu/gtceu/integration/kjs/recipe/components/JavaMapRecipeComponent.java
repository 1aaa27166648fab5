// Stand-in for GTCEu 7.0.2's JavaMapRecipeComponent as it meets the newer KubeJS: a map component, without type().
package com.gregtechceu.gtceu.integration.kjs.recipe.components;

import dev.latvian.mods.kubejs.recipe.component.RecipeComponent;

import java.util.Map;

public record JavaMapRecipeComponent<K, V>(RecipeComponent<K> key, RecipeComponent<V> value)
        implements RecipeComponent<Map<K, V>> {
}

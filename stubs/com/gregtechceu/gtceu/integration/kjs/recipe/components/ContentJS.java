// Stand-in for GTCEu 7.0.2's ContentJS as it meets the newer KubeJS: the component of one capability's contents, without type().
package com.gregtechceu.gtceu.integration.kjs.recipe.components;

import com.gregtechceu.gtceu.api.capability.recipe.RecipeCapability;
import com.gregtechceu.gtceu.api.recipe.content.Content;

import dev.latvian.mods.kubejs.recipe.component.RecipeComponent;

public record ContentJS<T>(RecipeComponent<T> baseComponent, RecipeCapability<?> capability)
        implements RecipeComponent<Content> {
}

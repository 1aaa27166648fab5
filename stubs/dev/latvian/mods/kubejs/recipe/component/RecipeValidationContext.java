// Stand-in for KubeJS's RecipeValidationContext: the recipe being validated.
package dev.latvian.mods.kubejs.recipe.component;

import dev.latvian.mods.kubejs.recipe.KubeRecipe;

public interface RecipeValidationContext {
    KubeRecipe recipe();
}

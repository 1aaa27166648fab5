// Stand-in for KubeJS's RecipeKey: a named value of a recipe and the component that reads it.
package dev.latvian.mods.kubejs.recipe;

import dev.latvian.mods.kubejs.recipe.component.RecipeComponent;

public record RecipeKey<T>(RecipeComponent<T> component, String name) {
}

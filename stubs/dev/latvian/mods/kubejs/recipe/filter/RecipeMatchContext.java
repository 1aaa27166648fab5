// Stand-in for KubeJS's RecipeMatchContext: where a match is asked.
package dev.latvian.mods.kubejs.recipe.filter;

public interface RecipeMatchContext {
}

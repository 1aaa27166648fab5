// Stand-in for KubeJS's ReplacementMatch: what a script wants to find in recipes.
package dev.latvian.mods.kubejs.recipe.match;

import dev.latvian.mods.kubejs.recipe.filter.RecipeMatchContext;

@FunctionalInterface
public interface ReplacementMatch {
    boolean matches(RecipeMatchContext cx, Object value);
}

// Stand-in for KubeJS's RecipeScriptContext: the script call and the recipe it works on.
package dev.latvian.mods.kubejs.recipe;

import dev.latvian.mods.kubejs.recipe.filter.RecipeMatchContext;
import dev.latvian.mods.kubejs.util.ErrorStack;
import dev.latvian.mods.rhino.Context;

public interface RecipeScriptContext extends RecipeMatchContext {
    KubeRecipe recipe();

    record Impl(Context cx, KubeRecipe recipe, ErrorStack errors) implements RecipeScriptContext {
    }
}

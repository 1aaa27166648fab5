// Stand-in for KubeJS's KubeRecipe: a recipe's values, kept by key.
package dev.latvian.mods.kubejs.recipe;

import dev.latvian.mods.kubejs.recipe.component.RecipeValidationContext;

import java.util.IdentityHashMap;
import java.util.Map;

public class KubeRecipe {
    private final Map<RecipeKey<?>, Object> values = new IdentityHashMap<>();

    @SuppressWarnings("unchecked")
    public <T> T getValue(RecipeKey<T> key) {
        return (T) values.get(key);
    }

    public <T> KubeRecipe setValue(RecipeKey<T> key, T value) {
        values.put(key, value);
        return this;
    }

    /**
     * Checks the recipe once its values are set; a plain recipe has nothing to check.
     */
    public void validate(RecipeValidationContext cx) {
    }
}

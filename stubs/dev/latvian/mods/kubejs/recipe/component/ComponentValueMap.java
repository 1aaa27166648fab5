// Stand-in for KubeJS's ComponentValueMap: the script values given to a recipe constructor, by key.
package dev.latvian.mods.kubejs.recipe.component;

import dev.latvian.mods.kubejs.recipe.RecipeKey;
import dev.latvian.mods.kubejs.recipe.RecipeScriptContext;

import java.util.IdentityHashMap;

public class ComponentValueMap extends IdentityHashMap<RecipeKey<?>, Object> {
    /**
     * The value given for the key, wrapped by the key's component for the recipe being made.
     */
    public <T> T getValue(RecipeScriptContext cx, RecipeKey<T> key) {
        return key.component().wrap(cx, get(key));
    }
}

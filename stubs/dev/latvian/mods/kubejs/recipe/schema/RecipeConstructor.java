// Stand-in for KubeJS's RecipeConstructor: sets a new recipe's values from a script call.
package dev.latvian.mods.kubejs.recipe.schema;

import dev.latvian.mods.kubejs.recipe.RecipeKey;
import dev.latvian.mods.kubejs.recipe.RecipeScriptContext;
import dev.latvian.mods.kubejs.recipe.component.ComponentValueMap;
import dev.latvian.mods.kubejs.util.Cast;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class RecipeConstructor {
    public final List<RecipeKey<?>> keys;
    public final Map<RecipeKey<?>, RecipeOptional<?>> overrides = new LinkedHashMap<>();

    public RecipeConstructor(RecipeKey<?>... keys) {
        this.keys = List.of(keys);
    }

    /**
     * Writes each key's value given in the call into the recipe.
     */
    public void setValues(RecipeScriptContext cx, RecipeSchemaType schemaType, ComponentValueMap from) {
        for (var key : keys) {
            // The overrides and schemaType are ignored here, unlike KubeJS, which also sets the
            // override defaults.
            cx.recipe().setValue(key, Cast.to(from.getValue(cx, key)));
        }
    }
}

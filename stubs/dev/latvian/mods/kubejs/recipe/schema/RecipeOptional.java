// Stand-in for KubeJS's RecipeOptional: the default value of an optional recipe key.
package dev.latvian.mods.kubejs.recipe.schema;

@FunctionalInterface
public interface RecipeOptional<T> {
    T getDefaultValue(RecipeSchemaType type);
}

// Stand-in for KubeJS's RecipeSchemaType: the schema a recipe type is made with.
package dev.latvian.mods.kubejs.recipe.schema;

public class RecipeSchemaType {
}

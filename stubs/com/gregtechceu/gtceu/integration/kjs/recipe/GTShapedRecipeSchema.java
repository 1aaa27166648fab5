// Stand-in for GTCEu 7.0.2's GTShapedRecipeSchema: the keys of a GT shaped recipe.
package com.gregtechceu.gtceu.integration.kjs.recipe;

import dev.latvian.mods.kubejs.recipe.RecipeKey;
import dev.latvian.mods.kubejs.util.TinyMap;

import java.util.List;

import net.minecraft.world.item.crafting.Ingredient;

public interface GTShapedRecipeSchema {
    // Components are left out: nothing here reads them.
    RecipeKey<List<String>> PATTERN = new RecipeKey<>(null, "pattern");
    RecipeKey<TinyMap<Character, Ingredient>> KEY = new RecipeKey<>(null, "key");
}

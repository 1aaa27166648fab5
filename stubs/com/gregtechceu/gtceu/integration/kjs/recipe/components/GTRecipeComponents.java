// Stand-in for GTCEu 7.0.2's GTRecipeComponents: its content components by capability and its six anonymous legacy components ($1 to $6).
package com.gregtechceu.gtceu.integration.kjs.recipe.components;

import com.gregtechceu.gtceu.api.capability.recipe.RecipeCapability;

import dev.latvian.mods.kubejs.recipe.component.RecipeComponent;

import java.util.HashMap;
import java.util.Map;

public final class GTRecipeComponents {
    // Value types are left out: nothing here reads them.
    public static final RecipeComponent<Object> TAG = new RecipeComponent<>() {};
    public static final RecipeComponent<Object> RESOURCE_LOCATION = new RecipeComponent<>() {};
    public static final RecipeComponent<Object> RECIPE_CAPABILITY = new RecipeComponent<>() {};
    public static final RecipeComponent<Object> CHANCE_LOGIC = new RecipeComponent<>() {};
    public static final RecipeComponent<Object> RECIPE_CONDITION = new RecipeComponent<>() {};
    public static final RecipeComponent<Object> ENERGY_STACK = new RecipeComponent<>() {};

    /**
     * Filled as GTCEu registers its recipe capabilities.
     */
    public static final Map<RecipeCapability<?>, ContentJS<?>> VALID_CAPS = new HashMap<>();

    private GTRecipeComponents() {}
}

// Stand-in for GTCEu 7.0.2's CapabilityMap: a recipe's contents by capability.
package com.gregtechceu.gtceu.integration.kjs.recipe.components;

import com.gregtechceu.gtceu.api.capability.recipe.RecipeCapability;
import com.gregtechceu.gtceu.api.recipe.content.Content;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CapabilityMap extends LinkedHashMap<RecipeCapability<?>, List<Content>> {
    public CapabilityMap() {
    }

    public CapabilityMap(Map<RecipeCapability<?>, List<Content>> map) {
        super(map);
    }
}

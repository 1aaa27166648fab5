// Stand-in for GTCEu 7.0.2's CapabilityMapComponent as it meets the newer KubeJS: without type(), matches or the RecipeScriptContext replace.
package com.gregtechceu.gtceu.integration.kjs.recipe.components;

import dev.latvian.mods.kubejs.recipe.component.RecipeComponent;

public class CapabilityMapComponent implements RecipeComponent<CapabilityMap> {
    public static final CapabilityMapComponent INSTANCE = new CapabilityMapComponent();
}

/*
 * Gives one type() implementation to six anonymous component classes nested in GTCEu's
 * GTRecipeComponents. Each of them reports its component type by passing itself to
 * GTCEuKubeJSCompat.legacyComponentType.
 */
package com.github.elvitec.rollypat.neoforge.mixin.gtceu;

import com.github.elvitec.rollypat.neoforge.compat.gtceu.GTCEuKubeJSCompat;

import dev.latvian.mods.kubejs.recipe.component.RecipeComponent;
import dev.latvian.mods.kubejs.recipe.component.RecipeComponentType;

import org.spongepowered.asm.mixin.Mixin;

/**
 * Supplies the component types of GTCEu's anonymous legacy recipe components through
 * {@link GTCEuKubeJSCompat#legacyComponentType}.
 */
@Mixin(targets = {
        "com/gregtechceu/gtceu/integration/kjs/recipe/components/GTRecipeComponents$1",
        "com/gregtechceu/gtceu/integration/kjs/recipe/components/GTRecipeComponents$2",
        "com/gregtechceu/gtceu/integration/kjs/recipe/components/GTRecipeComponents$3",
        "com/gregtechceu/gtceu/integration/kjs/recipe/components/GTRecipeComponents$4",
        "com/gregtechceu/gtceu/integration/kjs/recipe/components/GTRecipeComponents$5",
        "com/gregtechceu/gtceu/integration/kjs/recipe/components/GTRecipeComponents$6"
}, remap = false)
public abstract class LegacyGTRecipeComponentMixin implements RecipeComponent<Object> {

    @Override
    public RecipeComponentType<?> type() {
        // At runtime this is the instance of the targeted anonymous component class, which lets
        // the helper receive the specific component being asked.
        return GTCEuKubeJSCompat.legacyComponentType(this);
    }
}

/*
 * Applies a mixin with no members of its own to GTCEu's GTRecipeComponents class.
 */
package com.github.elvitec.rollypat.neoforge.mixin.gtceu;

import org.spongepowered.asm.mixin.Mixin;

@Mixin(targets = "com/gregtechceu/gtceu/integration/kjs/recipe/components/GTRecipeComponents", remap = false)
public abstract class GTRecipeComponentsStaticMixin {
}

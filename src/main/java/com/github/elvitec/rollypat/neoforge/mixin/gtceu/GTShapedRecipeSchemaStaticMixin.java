package com.github.elvitec.rollypat.neoforge.mixin.gtceu;

import org.spongepowered.asm.mixin.Mixin;

@Mixin(targets = "com/gregtechceu/gtceu/integration/kjs/recipe/GTShapedRecipeSchema", remap = false)
public interface GTShapedRecipeSchemaStaticMixin {
}

package com.github.elvitec.rollypat.neoforge.mixin.gtceu;

import org.spongepowered.asm.mixin.Mixin;

/**
 * This has no members; it only applies a mixin to the class, which the plugin rewrites in preApply.
 */
@Mixin(targets = "com/gregtechceu/gtceu/integration/kjs/GTKubeJSPlugin", remap = false)
public abstract class GTKubeJSPluginMixin {
}

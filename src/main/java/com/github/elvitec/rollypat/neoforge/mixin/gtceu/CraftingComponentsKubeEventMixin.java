/*
 * Takes over GTCEu's parseItemStack for crafting-component events before its body runs. A
 * non-empty ItemStack is returned as it is, and every other value, including empty stacks, other
 * objects and null, gives null; require = 1 makes the injection fail if the target method is not
 * found.
 */
package com.github.elvitec.rollypat.neoforge.mixin.gtceu;

import dev.latvian.mods.rhino.Context;

import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(targets = "com/gregtechceu/gtceu/integration/kjs/events/CraftingComponentsKubeEvent", remap = false)
public abstract class CraftingComponentsKubeEventMixin {

    @Inject(
            method = "parseItemStack",
            at = @At("HEAD"),
            cancellable = true,
            require = 1)
    private static void rollypat$parseCurrentItemStack(Context cx, Object value,
            CallbackInfoReturnable<ItemStack> cir) {
        if (value instanceof ItemStack stack && !stack.isEmpty()) {
            cir.setReturnValue(stack);
        } else {
            cir.setReturnValue(null);
        }
    }
}

/*
 * Replaces the item color handler returned by MaterialPipeBlockItem.tintColor so that pipe item
 * tints are drawn with full alpha.
 */
package com.github.elvitec.rollypat.neoforge.mixin.gtceu;

import com.gregtechceu.gtceu.api.item.MaterialPipeBlockItem;

import net.minecraft.client.color.item.ItemColor;
import net.minecraft.util.FastColor;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(value = MaterialPipeBlockItem.class, remap = false)
public abstract class MaterialPipeBlockItemMixin {

    /**
     * Makes the material pipe item tint opaque; -1 still means no tint.
     */
    @Inject(method = "tintColor", at = @At("HEAD"), cancellable = true)
    private static void rollypat$useOpaqueMaterialPipeItemTint(CallbackInfoReturnable<ItemColor> cir) {
        cir.setReturnValue((stack, tintIndex) -> {
            if (stack.getItem() instanceof MaterialPipeBlockItem materialPipeBlockItem) {
                // The block's tinted method gets its default state, with null for the other two
                // arguments, and the tint index of the stack being drawn.
                int tint = materialPipeBlockItem.getBlock().tinted(
                        materialPipeBlockItem.getBlock().defaultBlockState(), null, null, tintIndex);
                // 0xFFFFFFFF, which is -1 as an int, passes through unchanged; any other value has
                // its alpha forced to 0xFF, for example 0x00AA5500 becomes 0xFFAA5500.
                return tint == 0xFFFFFFFF ? tint : FastColor.ARGB32.opaque(tint);
            }
            // Stacks of any other item get opaque white, which leaves the texture untinted.
            return 0xFFFFFFFF;
        });
    }
}

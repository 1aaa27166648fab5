package com.github.elvitec.rollypat.neoforge.mixin.alexscavesdelight;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;

/**
 * Placeholder mixin on Alex's Caves Delight's block registry; it currently injects nothing.
 */
@Pseudo
@Mixin(
        targets = "net/fixerlink/alexscavesdelight/block/ModBlocks",
        remap = false
)
public abstract class ModBlocksMixin {
}

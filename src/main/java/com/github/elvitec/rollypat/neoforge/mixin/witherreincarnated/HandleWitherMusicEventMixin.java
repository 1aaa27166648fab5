/*
 * Declares an empty pseudo mixin on a class named by string and left unremapped, so an absent
 * target is tolerated.
 */
package com.github.elvitec.rollypat.neoforge.mixin.witherreincarnated;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;

@Pseudo
@Mixin(targets = "com/alexander/witherreincarnated/events/HandleWitherMusicEvent", remap = false)
public abstract class HandleWitherMusicEventMixin {
}

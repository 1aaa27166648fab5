/*
 * Applies to Druids' DruidSpells class only when it is present, with names left unmapped. It adds
 * one private helper that builds the skill_tree_rpgs:natures_grasp spell id.
 */
package com.github.elvitec.rollypat.neoforge.mixin.druids;

import net.minecraft.resources.ResourceLocation;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.Unique;

@Pseudo
@Mixin(targets = "io/github/rulft44/druids/spell/DruidSpells", remap = false)
public abstract class DruidSpellsMixin {
    /**
     * Id of Skill Tree RPGs' {@code natures_grasp} spell.
     */
    @Unique
    private static ResourceLocation rollypat$naturesGraspId() {
        return ResourceLocation.fromNamespaceAndPath("skill_tree_rpgs", "natures_grasp");
    }
}

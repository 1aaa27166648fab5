// Stand-in for GTCEu 7.0.2's MaterialPipeBlock: a pipe tinted with its material's colour.
package com.gregtechceu.gtceu.api.block;

import com.gregtechceu.gtceu.api.data.chemical.material.Material;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockAndTintGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

public class MaterialPipeBlock extends Block {
    public final Material material;

    public MaterialPipeBlock(Material material) {
        this.material = material;
    }

    /**
     * The material's colour on the pipe's first layer; -1 (no tint) on the others.
     */
    public int tinted(BlockState state, BlockAndTintGetter level, BlockPos pos, int index) {
        return index == 0 ? material.getMaterialRGB() : -1;
    }
}

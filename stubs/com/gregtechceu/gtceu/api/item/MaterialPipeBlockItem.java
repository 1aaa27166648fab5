// Stand-in for GTCEu 7.0.2's MaterialPipeBlockItem: the item of a material pipe block.
package com.gregtechceu.gtceu.api.item;

import com.gregtechceu.gtceu.api.block.MaterialPipeBlock;

import net.minecraft.world.item.BlockItem;

public class MaterialPipeBlockItem extends BlockItem {
    public MaterialPipeBlockItem(MaterialPipeBlock block) {
        super(block);
    }

    @Override
    public MaterialPipeBlock getBlock() {
        return (MaterialPipeBlock) super.getBlock();
    }
}

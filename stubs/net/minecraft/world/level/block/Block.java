// Stand-in for Minecraft 1.21.1's Block.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockState;

public class Block {
    /**
     * One bare state, not built from the block's state definition as in Minecraft.
     */
    private final BlockState defaultBlockState = new BlockState();

    public final BlockState defaultBlockState() {
        return defaultBlockState;
    }
}

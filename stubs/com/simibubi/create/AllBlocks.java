// Stand-in for Create's AllBlocks: the rope block whose model ropes are drawn with.
package com.simibubi.create;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

public final class AllBlocks {
    public static final Entry ROPE = new Entry(new Block(BlockBehaviour.Properties.of().noCollission()));

    private AllBlocks() {
    }

    public record Entry(Block get) {
        public BlockState getDefaultState() {
            return get.defaultBlockState();
        }
    }
}

// Stand-in for Minecraft's Blocks: the vanilla blocks the flat world and the commands use.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.phys.shapes.Shapes;

public final class Blocks {
    /**
     * Unregistered, and a plain Block, where Minecraft registers an AirBlock.
     */
    public static final Block AIR = new Block(BlockBehaviour.Properties.of().noCollission()) {
        @Override
        protected net.minecraft.world.phys.shapes.VoxelShape getShape(net.minecraft.world.level.block.state.BlockState state,
                net.minecraft.world.level.BlockGetter level, net.minecraft.core.BlockPos pos,
                net.minecraft.world.phys.shapes.CollisionContext context) {
            return Shapes.empty();
        }
    };
    public static final Block STONE = new Block(BlockBehaviour.Properties.of());
    public static final Block REDSTONE_BLOCK = new Block(BlockBehaviour.Properties.of());

    private Blocks() {
    }
}

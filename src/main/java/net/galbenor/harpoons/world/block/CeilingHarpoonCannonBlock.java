/*
 * Makes a harpoon cannon that hangs from a ceiling. It stays placed only while the block above
 * offers a sturdy bottom face. Its outline, interaction and collision all use one box that reaches
 * half a block below its own cell, while sub-level physics sees only a thin plate pressed against
 * the ceiling.
 */
package net.galbenor.harpoons.world.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

public final class CeilingHarpoonCannonBlock extends HarpoonCannonBlock {
    /**
     * Block.box works in sixteenths of a block, so y from -8 to 16 spans one and a half blocks:
     * the whole cell plus eight pixels hanging into the space below.
     */
    private static final VoxelShape BODY_SHAPE = Block.box(0, -8, 0, 16, 16, 16);
    /**
     * A 14 by 14 pixel plate, inset one pixel on each side, only a quarter pixel thick (15.75 to
     * 16) at the very top of the cell.
     */
    private static final VoxelShape SUBLEVEL_PHYSICS_SHAPE = Block.box(1, 15.75, 1, 15, 16, 15);

    public CeilingHarpoonCannonBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected boolean canSurvive(BlockState state, LevelReader level, BlockPos pos) {
        // Support comes from above, so the check tests the neighbour's DOWN face, the one touching
        // this block.
        BlockPos supportPos = pos.above();
        return level.getBlockState(supportPos).isFaceSturdy(level, supportPos, Direction.DOWN);
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return BODY_SHAPE;
    }

    @Override
    protected VoxelShape getInteractionShape(BlockState state, BlockGetter level, BlockPos pos) {
        return BODY_SHAPE;
    }

    @Override
    protected VoxelShape getCollisionShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return BODY_SHAPE;
    }

    @Override
    public VoxelShape getSubLevelCollisionShape(BlockGetter level, BlockState state) {
        return SUBLEVEL_PHYSICS_SHAPE;
    }
}

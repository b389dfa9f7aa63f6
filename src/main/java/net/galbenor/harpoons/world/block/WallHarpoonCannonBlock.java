/*
 * Wall-mounted harpoon cannon that places only on a horizontal clicked face and stays attached
 * while the block behind it, opposite FACING, offers a sturdy face toward it. An extra
 * MOUNT_ROTATION property counts quarter turns of the mount. getRotatedBlockState advances it, the
 * static helpers convert it to turns or degrees, and getRotationAxis uses its parity to pick the
 * pivot axis. Every shape query is chosen from FACING alone, so the shapes stay the same while the
 * mount turns.
 */
package net.galbenor.harpoons.world.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jetbrains.annotations.Nullable;

public final class WallHarpoonCannonBlock extends HarpoonCannonBlock {
    /**
     * Counts quarter turns of the mount, from 0 to 3; 0 is both the default and the value set on
     * placement.
     */
    public static final IntegerProperty MOUNT_ROTATION = IntegerProperty.create("mount_rotation", 0, 3);

    /**
     * Each body box fills the cell and reaches eight pixels (half a block) further out along its
     * facing, away from the wall; NORTH, for example, spans z from -8 to 16.
     */
    private static final VoxelShape NORTH_BODY = Block.box(0.0, 0.0, -8.0, 16.0, 16.0, 16.0);
    private static final VoxelShape SOUTH_BODY = Block.box(0.0, 0.0, 0.0, 16.0, 16.0, 24.0);
    private static final VoxelShape EAST_BODY = Block.box(0.0, 0.0, 0.0, 24.0, 16.0, 16.0);
    private static final VoxelShape WEST_BODY = Block.box(-8.0, 0.0, 0.0, 16.0, 16.0, 16.0);
    private static final VoxelShape INTERACTION_SHAPE = Block.box(-8.0, -8.0, -8.0, 24.0, 24.0, 24.0);

    public WallHarpoonCannonBlock(final BlockBehaviour.Properties properties) {
        super(properties);
        // This works only because createBlockStateDefinition has already added MOUNT_ROTATION
        // during the superclass constructor; setting a property missing from the state throws.
        this.registerDefaultState(this.defaultBlockState().setValue(MOUNT_ROTATION, 0));
    }

    @Override
    protected void createBlockStateDefinition(final StateDefinition.Builder<Block, BlockState> builder) {
        // The super call keeps FACING and the parent's other properties; without it those would be
        // missing from every state.
        super.createBlockStateDefinition(builder);
        builder.add(MOUNT_ROTATION);
    }

    @Override
    public @Nullable BlockState getStateForPlacement(final BlockPlaceContext context) {
        // The clicked face of the wall already points away from the wall, so it becomes FACING
        // directly.
        final Direction outward = context.getClickedFace();
        if (!outward.getAxis().isHorizontal()) {
            // Returning null cancels placement, so clicking a floor or ceiling places nothing.
            return null;
        }

        final BlockState state = this.defaultBlockState()
                .setValue(FACING, outward)
                .setValue(MOUNT_ROTATION, 0);
        // Applies the same support rule as canSurvive before placing, so the block is never placed
        // without a wall behind it.
        return state.canSurvive(context.getLevel(), context.getClickedPos()) ? state : null;
    }

    @Override
    protected boolean canSurvive(final BlockState state, final LevelReader level, final BlockPos pos) {
        final Direction outward = state.getValue(FACING);
        if (!outward.getAxis().isHorizontal()) {
            return false;
        }

        // The support block sits behind the cannon; a cannon facing east at (5,64,5) needs
        // (4,64,5) to have a sturdy east face.
        final BlockPos supportPos = pos.relative(outward.getOpposite());
        return level.getBlockState(supportPos).isFaceSturdy(level, supportPos, outward);
    }

    @Override
    public BlockState getRotatedBlockState(final BlockState state, final Direction targetedFace) {
        final int current = state.getValue(MOUNT_ROTATION);
        // Cycles 0, 1, 2, 3 and back to 0; targetedFace does not affect the result.
        return state.setValue(MOUNT_ROTATION, (current + 1) % 4);
    }

    public static int getMountRotationQuarterTurns(final BlockState state) {
        // Returns 0 for states without the property, so the helpers accept states from any block.
        if (!state.hasProperty(MOUNT_ROTATION)) {
            return 0;
        }
        return state.getValue(MOUNT_ROTATION);
    }

    public static float getMountRotationDegrees(final BlockState state) {
        // For example, 3 quarter turns give 270 degrees.
        return getMountRotationQuarterTurns(state) * 90.0F;
    }

    @Override
    public Direction.Axis getRotationAxis(final BlockState state) {
        final Direction outward = state.getValue(FACING);
        // An odd number of quarter turns swaps the axis the cannon pivots around.
        final boolean quarterTurn = (getMountRotationQuarterTurns(state) & 1) != 0;
        // Facing north (Z axis) pivots on X with 0 or 2 turns and on Y with 1 or 3 turns.
        if (!quarterTurn) {
            return switch (outward.getAxis()) {
                case Z -> Direction.Axis.X;
                case X -> Direction.Axis.Y;
                case Y -> Direction.Axis.X;
            };
        }

        return switch (outward.getAxis()) {
            case Z -> Direction.Axis.Y;
            case X -> Direction.Axis.Z;
            case Y -> Direction.Axis.Z;
        };
    }

    private static VoxelShape getBodyShape(final BlockState state) {
        return switch (state.getValue(FACING)) {
            case NORTH -> NORTH_BODY;
            case SOUTH -> SOUTH_BODY;
            case EAST -> EAST_BODY;
            case WEST -> WEST_BODY;
            // Placement never produces a vertical FACING; such states fall back to the north box.
            case UP, DOWN -> NORTH_BODY;
        };
    }

    @Override
    protected VoxelShape getShape(final BlockState state, final BlockGetter level, final BlockPos pos, final CollisionContext context) {
        // The outline, interaction and collision queries all return the same body box, so they
        // always agree.
        return getBodyShape(state);
    }

    @Override
    protected VoxelShape getInteractionShape(final BlockState state, final BlockGetter level, final BlockPos pos) {
        return getBodyShape(state);
    }

    @Override
    protected VoxelShape getCollisionShape(final BlockState state, final BlockGetter level, final BlockPos pos, final CollisionContext context) {
        return getBodyShape(state);
    }

    @Override
    public VoxelShape getSubLevelCollisionShape(final BlockGetter level, final BlockState state) {
        return switch (state.getValue(FACING)) {
            // Each plate is a quarter-pixel slab on the wall side of the cell, 14 pixels wide and
            // running from y -3 to 11.
            case NORTH -> Block.box(1.0, -3.0, 15.75, 15.0, 11.0, 16.0);
            case SOUTH -> Block.box(1.0, -3.0, 0.0, 15.0, 11.0, 0.25);
            case EAST -> Block.box(0.0, -3.0, 1.0, 0.25, 11.0, 15.0);
            case WEST -> Block.box(15.75, -3.0, 1.0, 16.0, 11.0, 15.0);
            case UP, DOWN -> NORTH_BODY;
        };
    }
}

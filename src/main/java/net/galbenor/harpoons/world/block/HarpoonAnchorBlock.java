/*
 * Defines an invisible block with no shape that hosts a HarpoonAnchorBlockEntity and carries a
 * six-way facing, which defaults to up. Every shape it reports is empty, including the sub-level
 * collision shape, so there is nothing to render, target or collide with. Its behaviour therefore
 * sits in the block entity, which Create's IBE helper reaches through the class and registered
 * type returned at the end.
 */
package net.galbenor.harpoons.world.block;

import com.simibubi.create.foundation.block.IBE;

import dev.ryanhcode.sable.api.block.BlockSubLevelCollisionShape;

import net.galbenor.harpoons.registry.ModBlockEntities;
import net.galbenor.harpoons.world.blockentity.HarpoonAnchorBlockEntity;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public final class HarpoonAnchorBlock extends Block implements IBE<HarpoonAnchorBlockEntity>, BlockSubLevelCollisionShape {
    /**
     * The vanilla six-direction FACING property, so down and the four horizontal orientations are
     * valid as well as up.
     */
    public static final DirectionProperty FACING = BlockStateProperties.FACING;

    public HarpoonAnchorBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // The default state points up, and any other facing has to be set on the state explicitly.
        registerDefaultState(stateDefinition.any().setValue(FACING, Direction.UP));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        // FACING must be registered here, because the constructor's setValue call fails on a
        // property the state definition does not contain.
        builder.add(FACING);
    }

    @Override
    protected RenderShape getRenderShape(BlockState state) {
        // INVISIBLE skips block model rendering, so anything seen at this position has to come
        // from other rendering.
        return RenderShape.INVISIBLE;
    }

    @Override
    public VoxelShape getSubLevelCollisionShape(BlockGetter blockGetter, BlockState state) {
        // Empty, so the anchor adds no body to sub-level physics, unlike the ceiling cannon's thin
        // plate.
        return Shapes.empty();
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return Shapes.empty();
    }

    @Override
    protected VoxelShape getInteractionShape(BlockState state, BlockGetter level, BlockPos pos) {
        return Shapes.empty();
    }

    @Override
    protected VoxelShape getCollisionShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return Shapes.empty();
    }

    @Override
    public Class<HarpoonAnchorBlockEntity> getBlockEntityClass() {
        return HarpoonAnchorBlockEntity.class;
    }

    @Override
    public BlockEntityType<? extends HarpoonAnchorBlockEntity> getBlockEntityType() {
        // Read from the registry holder on each call rather than cached in a field.
        return ModBlockEntities.HARPOON_ANCHOR.get();
    }
}

/*
 * Places a remote link that can face any of six directions, pointing into the block it was
 * attached to, and opens its frequency menu on right-click. The server opens the menu with the
 * block entity as provider and writes the position into the opening buffer.
 * HarpoonRemoteLinkMenu's buffer constructor reads that position back to find the same block
 * entity on the client.
 */
package net.galbenor.harpoons.world.block;

import com.simibubi.create.foundation.block.IBE;

import net.galbenor.harpoons.registry.ModBlockEntities;
import net.galbenor.harpoons.world.blockentity.HarpoonRemoteLinkBlockEntity;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.phys.BlockHitResult;

/**
 * Receives Create redstone link signals and drives the harpoon cannon that FACING points at.
 */
public final class HarpoonRemoteLinkBlock extends Block implements IBE<HarpoonRemoteLinkBlockEntity> {
    /**
     * Uses all six directions, unlike the handheld cannon's horizontal FACING.
     */
    public static final DirectionProperty FACING = BlockStateProperties.FACING;

    public HarpoonRemoteLinkBlock(BlockBehaviour.Properties properties) {
        super(properties);
        registerDefaultState(stateDefinition.any().setValue(FACING, Direction.NORTH));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // Facing is the opposite of the clicked face. For example, a link placed on top of a block
        // has UP as its clicked face, so FACING is DOWN and points into that block.
        return defaultBlockState().setValue(FACING, context.getClickedFace().getOpposite());
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        if (!level.isClientSide && player instanceof ServerPlayer serverPlayer
                && level.getBlockEntity(pos) instanceof HarpoonRemoteLinkBlockEntity link) {
            // The buffer content must match what the menu's buffer constructor reads: one block
            // position and nothing else.
            serverPlayer.openMenu(link, buffer -> buffer.writeBlockPos(pos));
        }

        // Returns success on both sides even when no menu was opened, so the click is treated as
        // handled.
        return InteractionResult.sidedSuccess(level.isClientSide);
    }

    @Override
    public Class<HarpoonRemoteLinkBlockEntity> getBlockEntityClass() {
        return HarpoonRemoteLinkBlockEntity.class;
    }

    @Override
    public BlockEntityType<? extends HarpoonRemoteLinkBlockEntity> getBlockEntityType() {
        return ModBlockEntities.HARPOON_REMOTE_LINK.get();
    }
}

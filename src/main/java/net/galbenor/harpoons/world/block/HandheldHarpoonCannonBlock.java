/*
 * Turns a handheld harpoon cannon into a placed block whose state lives in
 * HandheldHarpoonCannonBlockEntity. Right-clicking with a regular or explosive harpoon loads one
 * round into an empty cannon. An empty main hand picks the cannon back up, and breaking it drops
 * the item instead. Pickup and breaking both build the item with createPickupStack, and loading,
 * pickup and drops all happen on the server only.
 */
package net.galbenor.harpoons.world.block;

import com.simibubi.create.foundation.block.IBE;

import net.galbenor.harpoons.registry.ModBlockEntities;
import net.galbenor.harpoons.registry.ModItems;
import net.galbenor.harpoons.world.blockentity.HandheldHarpoonCannonBlockEntity;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.phys.BlockHitResult;

/**
 * A handheld harpoon cannon set down on the floor. It keeps the cannon's ammo and damage in its
 * block entity and is drawn by the block entity renderer only.
 */
public final class HandheldHarpoonCannonBlock extends Block implements IBE<HandheldHarpoonCannonBlockEntity> {
    /**
     * Horizontal only, so the cannon can face the four compass directions but never up or down.
     */
    public static final DirectionProperty FACING = BlockStateProperties.HORIZONTAL_FACING;

    public HandheldHarpoonCannonBlock(BlockBehaviour.Properties properties) {
        super(properties);
        registerDefaultState(stateDefinition.any().setValue(FACING, Direction.NORTH));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING);
    }

    @Override
    protected RenderShape getRenderShape(BlockState state) {
        return RenderShape.ENTITYBLOCK_ANIMATED;
    }

    @Override
    protected ItemInteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos, Player player,
                                              InteractionHand hand, BlockHitResult hit) {
        // Maps the held stack to a round: HARPOON gives REGULAR, EXPLOSIVE_HARPOON gives
        // EXPLOSIVE, and anything else gives null.
        HandheldHarpoonCannonBlockEntity.AmmoType ammo = stack.is(ModItems.HARPOON.get())
                ? HandheldHarpoonCannonBlockEntity.AmmoType.REGULAR
                : stack.is(ModItems.EXPLOSIVE_HARPOON.get()) ? HandheldHarpoonCannonBlockEntity.AmmoType.EXPLOSIVE : null;
        // Any other item, a missing block entity or a cannon that already holds a round falls
        // through to default block interaction, so a second harpoon never replaces the first.
        if (ammo == null || !(level.getBlockEntity(pos) instanceof HandheldHarpoonCannonBlockEntity cannon) || cannon.hasAmmo()) {
            return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
        }

        // The client only predicts success. The round and the stack change are applied on the
        // server, and creative players keep their harpoon.
        if (!level.isClientSide) {
            cannon.loadAmmo(ammo);
            if (!player.getAbilities().instabuild) {
                stack.shrink(1);
            }
        }

        return ItemInteractionResult.sidedSuccess(level.isClientSide);
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        // Only an empty main hand picks the cannon up.
        if (!player.getMainHandItem().isEmpty() || !(level.getBlockEntity(pos) instanceof HandheldHarpoonCannonBlockEntity cannon)) {
            return InteractionResult.PASS;
        }

        if (!level.isClientSide) {
            // The pickup stack goes straight into the empty main hand. removeBlock then clears the
            // block without the player-destroy path, so playerWillDestroy does not drop a second
            // copy.
            player.setItemInHand(InteractionHand.MAIN_HAND, cannon.createPickupStack());
            level.removeBlock(pos, false);
        }

        return InteractionResult.sidedSuccess(level.isClientSide);
    }

    @Override
    public BlockState playerWillDestroy(Level level, BlockPos pos, BlockState state, Player player) {
        // playerWillDestroy runs before the block is removed, so the block entity is still there
        // to build the dropped stack from.
        if (!level.isClientSide && level.getBlockEntity(pos) instanceof HandheldHarpoonCannonBlockEntity cannon) {
            popResource(level, pos, cannon.createPickupStack());
        }

        return super.playerWillDestroy(level, pos, state, player);
    }

    @Override
    public Class<HandheldHarpoonCannonBlockEntity> getBlockEntityClass() {
        return HandheldHarpoonCannonBlockEntity.class;
    }

    @Override
    public BlockEntityType<? extends HandheldHarpoonCannonBlockEntity> getBlockEntityType() {
        return ModBlockEntities.HANDHELD_HARPOON_CANNON.get();
    }
}

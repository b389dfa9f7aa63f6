/*
 * Chooses the cannon block to place from the clicked face. Clicks on an underside give a ceiling
 * cannon that faces the player. Side clicks give a wall cannon that faces out from that face with
 * mount rotation 0. Any other face falls back to the block's normal placement. A null result
 * refuses placement when the chosen state cannot survive at the spot.
 */
package net.galbenor.harpoons.world.item;

import net.galbenor.harpoons.registry.ModBlocks;
import net.galbenor.harpoons.world.block.HarpoonCannonBlock;
import net.galbenor.harpoons.world.block.WallHarpoonCannonBlock;
import net.minecraft.core.Direction;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

import org.jetbrains.annotations.Nullable;

public final class HarpoonCannonItem extends BlockItem {

    public HarpoonCannonItem(Block block, Properties properties) {
        super(block, properties);
    }

    @Nullable
    @Override
    protected BlockState getPlacementState(BlockPlaceContext context) {
        Direction clickedFace = context.getClickedFace();

        // Clicking the underside of a block means mounting on a ceiling.
        if (clickedFace == Direction.DOWN) {
            Direction facing = context.getHorizontalDirection().getOpposite();
            BlockState ceilingState = ModBlocks.CEILING_HARPOON_CANNON.get()
                    .defaultBlockState()
                    .setValue(HarpoonCannonBlock.FACING, facing);

            return ceilingState.canSurvive(context.getLevel(), context.getClickedPos()) ? ceilingState : null;
        }

        if (clickedFace.getAxis().isHorizontal()) {
            // Rotation starts at 0 for every wall placement.
            BlockState wallState = ModBlocks.WALL_HARPOON_CANNON.get()
                    .defaultBlockState()
                    .setValue(HarpoonCannonBlock.FACING, clickedFace)
                    .setValue(WallHarpoonCannonBlock.MOUNT_ROTATION, 0);

            return wallState.canSurvive(context.getLevel(), context.getClickedPos()) ? wallState : null;
        }

        // Clicks on a top face use the item's own block and its default placement.
        return super.getPlacementState(context);
    }
}

// Stand-in for Create's WrenchItem: used on a wrenchable block, replaces its state with the rotated one.
package com.simibubi.create.content.equipment.wrench;

import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.block.state.BlockState;

public class WrenchItem extends Item {
    public WrenchItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResult useOn(UseOnContext context) {
        // Only rotates here; Create's wrench also picks blocks up when the player sneaks.
        BlockState state = context.getLevel().getBlockState(context.getClickedPos());
        if (!(state.getBlock() instanceof IWrenchable wrenchable)) {
            return InteractionResult.PASS;
        }
        if (!context.getLevel().isClientSide) {
            context.getLevel().setBlock(context.getClickedPos(), wrenchable.getRotatedBlockState(state, context.getClickedFace()), 3);
        }
        return InteractionResult.sidedSuccess(context.getLevel().isClientSide);
    }
}

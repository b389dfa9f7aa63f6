// Stand-in for Create Simulated's RopeStrandHolderBlockEntity: a block entity a rope can be tied to.
package dev.simulated_team.simulated.content.blocks.rope;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

public interface RopeStrandHolderBlockEntity {
    RopeStrandHolderBehavior getBehavior();

    Vec3 getAttachmentPoint(BlockPos pos, BlockState state);

    default Vec3 getVisualAttachmentPoint(BlockPos pos, BlockState state) {
        return getAttachmentPoint(pos, state);
    }
}

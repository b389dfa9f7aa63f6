// Stand-in for Create's IWrenchable: a block the wrench turns.
package com.simibubi.create.content.equipment.wrench;

import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.BlockState;

public interface IWrenchable {
    default BlockState getRotatedBlockState(BlockState originalState, Direction targetedFace) {
        // Returns the state as given, where Create's turns its facing or axis about the clicked
        // face.
        return originalState;
    }
}

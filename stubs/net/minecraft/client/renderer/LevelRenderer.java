// Stand-in for Minecraft's LevelRenderer: no lighting, so every position is fully lit.
package net.minecraft.client.renderer;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;

public final class LevelRenderer {
    public static final int FULL_BRIGHT = 0xF000F0;

    private LevelRenderer() {
    }

    public static int getLightColor(Level level, BlockPos pos) {
        return FULL_BRIGHT;
    }
}

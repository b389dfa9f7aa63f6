// Stand-in for Sable's Sable: with no sub-levels, nothing is contained in one and projections are identities.
package dev.ryanhcode.sable;

import dev.ryanhcode.sable.sublevel.SubLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.Vec3;

public final class Sable {
    public static final Helper HELPER = new Helper();

    private Sable() {
    }

    public static final class Helper {
        public Vec3 projectOutOfSubLevel(Level level, Vec3 position) {
            return position;
        }

        public SubLevel getContaining(Entity entity) {
            return null;
        }

        public SubLevel getContaining(BlockEntity blockEntity) {
            return null;
        }
    }
}

// Stand-in for Sable's SableCompanion: with no sub-levels, distances and eye positions are the plain ones.
package dev.ryanhcode.sable.companion;

import dev.ryanhcode.sable.companion.math.BoundingBox3d;
import java.util.List;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public final class SableCompanion {
    public static final SableCompanion INSTANCE = new SableCompanion();

    private SableCompanion() {
    }

    public double distanceSquaredWithSubLevels(Level level, Vec3 first, Vec3 second) {
        return first.distanceToSqr(second);
    }

    public Vec3 getEyePositionInterpolated(Entity entity, float partialTick) {
        return entity.getEyePosition(partialTick);
    }

    public Iterable<? extends SubLevelAccess> getAllIntersecting(Level level, BoundingBox3d bounds) {
        return List.of();
    }
}

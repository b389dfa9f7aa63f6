// Stand-in for Minecraft's AABB: an axis-aligned box with ray clipping.
package net.minecraft.world.phys;

import java.util.Optional;
import net.minecraft.core.BlockPos;

public class AABB {
    public final double minX;
    public final double minY;
    public final double minZ;
    public final double maxX;
    public final double maxY;
    public final double maxZ;

    public AABB(double x1, double y1, double z1, double x2, double y2, double z2) {
        this.minX = Math.min(x1, x2);
        this.minY = Math.min(y1, y2);
        this.minZ = Math.min(z1, z2);
        this.maxX = Math.max(x1, x2);
        this.maxY = Math.max(y1, y2);
        this.maxZ = Math.max(z1, z2);
    }

    public AABB(BlockPos pos) {
        this(pos.getX(), pos.getY(), pos.getZ(), pos.getX() + 1, pos.getY() + 1, pos.getZ() + 1);
    }

    public AABB inflate(double amount) {
        return new AABB(minX - amount, minY - amount, minZ - amount, maxX + amount, maxY + amount, maxZ + amount);
    }

    public AABB move(Vec3 offset) {
        return move(offset.x, offset.y, offset.z);
    }

    public AABB move(double dx, double dy, double dz) {
        return new AABB(minX + dx, minY + dy, minZ + dz, maxX + dx, maxY + dy, maxZ + dz);
    }

    public double getYsize() {
        return maxY - minY;
    }

    public boolean intersects(AABB other) {
        return minX < other.maxX && maxX > other.minX && minY < other.maxY && maxY > other.minY
                && minZ < other.maxZ && maxZ > other.minZ;
    }

    /** The point where the segment from start to end first enters this box. */
    public Optional<Vec3> clip(Vec3 start, Vec3 end) {
        double[] hit = clipFraction(start, end);
        // A start inside the box gives the start point here, where Minecraft's clip finds no entry
        // face and returns empty.
        return hit == null ? Optional.empty() : Optional.of(start.add(end.subtract(start).scale(hit[0])));
    }

    /** The fraction along the segment where it enters, and the entered face's axis (0-2, or -1 from inside). */
    public double[] clipFraction(Vec3 start, Vec3 end) {
        double enter = 0.0D;
        double exit = 1.0D;
        int axis = -1;
        double[] min = {minX, minY, minZ};
        double[] max = {maxX, maxY, maxZ};
        for (int index = 0; index < 3; index++) {
            double origin = start.get(index);
            double delta = end.get(index) - origin;
            if (Math.abs(delta) < 1.0E-12D) {
                if (origin < min[index] || origin > max[index]) {
                    return null;
                }
                continue;
            }
            double first = (min[index] - origin) / delta;
            double second = (max[index] - origin) / delta;
            if (first > second) {
                double swap = first;
                first = second;
                second = swap;
            }
            if (first > enter) {
                enter = first;
                axis = index;
            }
            exit = Math.min(exit, second);
            if (enter > exit) {
                return null;
            }
        }
        return new double[] {enter, axis};
    }
}

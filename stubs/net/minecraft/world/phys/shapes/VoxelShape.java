// Stand-in for Minecraft's VoxelShape: a set of boxes in block space.
package net.minecraft.world.phys.shapes;

import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

public final class VoxelShape {
    private final List<AABB> boxes;

    VoxelShape(List<AABB> boxes) {
        this.boxes = boxes;
    }

    public boolean isEmpty() {
        return boxes.isEmpty();
    }

    /**
     * Gives the backing list itself, where Minecraft builds a new list on each call.
     */
    public List<AABB> toAabbs() {
        return boxes;
    }

    /** The first hit of the segment on this shape placed at pos, or null. */
    public BlockHitResult clip(Vec3 start, Vec3 end, BlockPos pos) {
        double best = Double.MAX_VALUE;
        BlockHitResult result = null;
        for (AABB box : boxes) {
            AABB placed = box.move(pos.getX(), pos.getY(), pos.getZ());
            double[] hit = placed.clipFraction(start, end);
            if (hit == null || hit[0] >= best) {
                continue;
            }
            best = hit[0];
            Vec3 delta = end.subtract(start);
            Direction face = hit[1] < 0 ? Direction.getNearest(delta.scale(-1.0D)) : switch ((int) hit[1]) {
                case 0 -> delta.x > 0 ? Direction.WEST : Direction.EAST;
                case 1 -> delta.y > 0 ? Direction.DOWN : Direction.UP;
                default -> delta.z > 0 ? Direction.NORTH : Direction.SOUTH;
            };
            result = new BlockHitResult(start.add(delta.scale(hit[0])), face, pos, hit[1] < 0);
        }
        return result;
    }
}

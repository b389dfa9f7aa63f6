// Stand-in for Create Simulated's ZiplineClientManager: the rope the local player rides, and closest points on a strand.
package dev.simulated_team.simulated.content.blocks.rope.strand.client;

import java.util.List;
import java.util.UUID;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;
import org.joml.Vector3d;

public class ZiplineClientManager {
    public static UUID ridingRope;

    public static void embark(UUID ropeId) {
        ridingRope = ropeId;
    }

    public static void disembark() {
        ridingRope = null;
    }

    public static ClosestQuery getClosestPointOnStrand(ClientRopeStrand strand, Entity entity) {
        return getClosestPointOnStrand(strand, entity.position().add(0.0D, entity.getBoundingBox().getYsize() + 0.5D, 0.0D));
    }

    /** The closest point on the strand's segments, with the direction of that segment from first to last point. */
    public static ClosestQuery getClosestPointOnStrand(ClientRopeStrand strand, Vec3 target) {
        List<ClientRopePoint> points = strand.getPoints();
        Vector3d query = new Vector3d(target.x, target.y, target.z);
        ClosestQuery closest = null;
        double best = Double.MAX_VALUE;
        for (int index = 1; index < points.size(); index++) {
            Vector3d start = points.get(index - 1).position();
            Vector3d segment = new Vector3d(points.get(index).position()).sub(start);
            double lengthSqr = segment.lengthSquared();
            if (lengthSqr < 1.0E-9D) {
                continue;
            }
            double along = Math.clamp(new Vector3d(query).sub(start).dot(segment) / lengthSqr, 0.0D, 1.0D);
            Vector3d point = new Vector3d(segment).mul(along).add(start);
            if (point.distanceSquared(query) < best) {
                best = point.distanceSquared(query);
                closest = new ClosestQuery(point, segment.normalize());
            }
        }
        return closest;
    }

    public record ClosestQuery(Vector3d position, Vector3d normal) {
    }
}

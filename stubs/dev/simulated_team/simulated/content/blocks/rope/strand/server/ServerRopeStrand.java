// Stand-in for Create Simulated's ServerRopeStrand: points from the owner (first) to the far end, one block apart
// but for the first segment, whose length is the extension. Points move only when added or removed.
package dev.simulated_team.simulated.content.blocks.rope.strand.server;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.Vec3;
import org.joml.Vector3d;

public class ServerRopeStrand {
    private final UUID uuid = UUID.randomUUID();
    private final List<Vector3d> points = new ArrayList<>();
    private final Map<RopeAttachmentPoint, RopeAttachment> attachments = new EnumMap<>(RopeAttachmentPoint.class);
    private double extension;

    public ServerRopeStrand(Vec3 start, Vec3 end, BlockPos startBlock, BlockPos endBlock) {
        attachments.put(RopeAttachmentPoint.START, new RopeAttachment(startBlock));
        attachments.put(RopeAttachmentPoint.END, new RopeAttachment(endBlock));
        double length = start.distanceTo(end);
        int fullSegments = Math.max(0, (int) Math.ceil(length) - 1);
        extension = length - fullSegments;
        Vec3 direction = end.subtract(start).normalize();
        points.add(new Vector3d(start.x, start.y, start.z));
        for (int index = fullSegments; index > 0; index--) {
            Vec3 point = end.subtract(direction.scale(index));
            points.add(new Vector3d(point.x, point.y, point.z));
        }
        points.add(new Vector3d(end.x, end.y, end.z));
    }

    public UUID getUUID() {
        return uuid;
    }

    public List<Vector3d> getPoints() {
        return points;
    }

    public RopeAttachment getAttachment(RopeAttachmentPoint point) {
        return attachments.get(point);
    }

    /** The commanded length of the first segment. */
    public double getExtension() {
        return extension;
    }

    public void updateFirstSegmentExtension(double extension) {
        this.extension = extension;
    }

    /** The rope's current length: with no physics to stretch it, its first segment plus a block a further point. */
    public double getCurrentExtension() {
        return extension + Math.max(0, points.size() - 2);
    }

    public void addPoint(Vector3d point) {
        points.addFirst(new Vector3d(point));
    }

    public void removeFirstPoint() {
        points.removeFirst();
    }

    public boolean isActive() {
        return true;
    }

    public void updatePose() {
    }
}

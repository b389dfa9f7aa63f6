// Stand-in for Create Simulated's ClientRopePoint.
package dev.simulated_team.simulated.content.blocks.rope.strand.client;

import org.joml.Vector3d;

public record ClientRopePoint(Vector3d position) {
    public Vector3d renderPos(float partialTick, Vector3d destination) {
        return destination.set(position);
    }
}

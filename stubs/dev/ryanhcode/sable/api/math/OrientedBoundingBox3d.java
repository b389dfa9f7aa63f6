// Stand-in for Sable's OrientedBoundingBox3d: its up axis.
package dev.ryanhcode.sable.api.math;

import org.joml.Vector3d;
import org.joml.Vector3dc;

public final class OrientedBoundingBox3d {
    public static final Vector3dc UP = new Vector3d(0.0D, 1.0D, 0.0D);

    private OrientedBoundingBox3d() {
    }
}

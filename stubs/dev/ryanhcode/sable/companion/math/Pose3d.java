// Stand-in for Sable's pose of a sub-level: the transform between its space and the world.
package dev.ryanhcode.sable.companion.math;

import net.minecraft.world.phys.Vec3;
import org.joml.Vector3d;

public interface Pose3d {
    Vec3 transformPositionInverse(Vec3 position);

    Vec3 transformNormalInverse(Vec3 normal);

    Vector3d transformPosition(Vector3d position);
}

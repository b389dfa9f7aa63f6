// Stand-in for Create Simulated's SimMathUtils.
package dev.simulated_team.simulated.util;

import org.joml.Quaternionf;
import org.joml.Vector3d;

public final class SimMathUtils {
    private SimMathUtils() {
    }

    /** The rotation that turns one direction into another. */
    public static Quaternionf getQuaternionfFromVectorRotation(Vector3d from, Vector3d to) {
        return new Quaternionf().rotationTo((float) from.x, (float) from.y, (float) from.z, (float) to.x, (float) to.y, (float) to.z);
    }
}

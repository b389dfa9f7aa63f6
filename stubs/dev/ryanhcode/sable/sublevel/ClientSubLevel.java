// Stand-in for Sable's ClientSubLevel.
package dev.ryanhcode.sable.sublevel;

import dev.ryanhcode.sable.companion.math.Pose3d;

public abstract class ClientSubLevel extends SubLevel {
    public abstract Pose3d renderPose(float partialTick);
}

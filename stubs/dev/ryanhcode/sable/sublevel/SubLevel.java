// Stand-in for Sable's SubLevel: a moving part of a level (none exist here).
package dev.ryanhcode.sable.sublevel;

import dev.ryanhcode.sable.companion.math.Pose3d;

public abstract class SubLevel {
    public abstract Pose3d logicalPose();
}

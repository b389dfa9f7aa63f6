// Stand-in for Sable's ClientSubLevelAccess.
package dev.ryanhcode.sable.companion;

import dev.ryanhcode.sable.companion.math.Pose3d;

public interface ClientSubLevelAccess extends SubLevelAccess {
    Pose3d renderPose();
}

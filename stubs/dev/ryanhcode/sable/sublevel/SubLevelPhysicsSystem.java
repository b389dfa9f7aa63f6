// Stand-in for Sable's physics system: no sub-levels and no rope physics exist, so it holds no objects.
package dev.ryanhcode.sable.sublevel;

public class SubLevelPhysicsSystem {
    public void removeObject(Object physicsObject) {
    }
}

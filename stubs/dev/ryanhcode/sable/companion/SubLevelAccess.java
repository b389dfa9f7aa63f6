// Stand-in for Sable's SubLevelAccess.
package dev.ryanhcode.sable.companion;

public interface SubLevelAccess {
}

// Stand-in for Catnip's AnimationTickHolder: the partial tick of the frame being drawn.
package net.createmod.catnip.animation;

public final class AnimationTickHolder {
    public static float partialTicks = 1.0F;

    private AnimationTickHolder() {
    }

    public static float getPartialTicks() {
        return partialTicks;
    }
}

// Stand-in for Minecraft's ParticleTypes: the particle kinds the mod spawns.
package net.minecraft.core.particles;

public final class ParticleTypes {
    public static final ParticleOptions SMOKE = new ParticleOptions() { };
    public static final ParticleOptions ELECTRIC_SPARK = new ParticleOptions() { };
    public static final ParticleOptions CRIT = new ParticleOptions() { };
    public static final ParticleOptions POOF = new ParticleOptions() { };
    public static final ParticleOptions CLOUD = new ParticleOptions() { };

    private ParticleTypes() {
    }
}

/*
 * Immutable wear record for a harpoon, with a codec so it can be saved as a data component. Each
 * counter change returns a new instance through the canonical constructor. That constructor
 * normalises every value, whether it comes from fresh, an update or decoding.
 */
package net.galbenor.harpoons.world.item;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.galbenor.harpoons.config.HarpoonsServerConfig;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;

public record HarpoonLifecycleData(
        int successfulHooks,
        int fatigueThreshold,
        int fatiguedReelsSurvived
) {
    public static final int MIN_FATIGUE_THRESHOLD = 15;
    public static final int MAX_FATIGUE_THRESHOLD = 25;

    public static final Codec<HarpoonLifecycleData> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            Codec.INT.fieldOf("successful_hooks").forGetter(HarpoonLifecycleData::successfulHooks),
            Codec.INT.fieldOf("fatigue_threshold").forGetter(HarpoonLifecycleData::fatigueThreshold),
            Codec.INT.fieldOf("fatigued_reels_survived").forGetter(HarpoonLifecycleData::fatiguedReelsSurvived)
    ).apply(instance, HarpoonLifecycleData::new));

    public HarpoonLifecycleData {
        successfulHooks = Math.max(0, successfulHooks);
        // The clamp uses the current config bounds, so saved thresholds are pulled into a changed
        // range on load. For example, a stored 25 becomes 20 if the maximum is now 20.
        fatigueThreshold = Mth.clamp(fatigueThreshold, HarpoonsServerConfig.fatigueMinimumUses(), HarpoonsServerConfig.fatigueMaximumUses());
        fatiguedReelsSurvived = Math.max(0, fatiguedReelsSurvived);
    }

    public static HarpoonLifecycleData fresh(RandomSource random) {
        // The range is inclusive: with a minimum of 15 and a maximum of 25, nextInt(11) gives 0 to
        // 10, so the threshold lands between 15 and 25.
        int threshold = HarpoonsServerConfig.fatigueMinimumUses()
                + random.nextInt(HarpoonsServerConfig.fatigueMaximumUses() - HarpoonsServerConfig.fatigueMinimumUses() + 1);
        return new HarpoonLifecycleData(0, threshold, 0);
    }

    public HarpoonLifecycleData recordSuccessfulHook() {
        return new HarpoonLifecycleData(this.successfulHooks + 1, this.fatigueThreshold, this.fatiguedReelsSurvived);
    }

    public HarpoonLifecycleData recordSurvivedFatiguedReel() {
        return new HarpoonLifecycleData(this.successfulHooks, this.fatigueThreshold, this.fatiguedReelsSurvived + 1);
    }

    public boolean isFatigued() {
        // Fatigue begins on the hook that reaches the threshold. With a threshold of 18, the 18th
        // successful hook makes the harpoon fatigued.
        return this.successfulHooks >= this.fatigueThreshold;
    }
}

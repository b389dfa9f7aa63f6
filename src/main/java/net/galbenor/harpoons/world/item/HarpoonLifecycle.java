/*
 * Stores and updates per-stack harpoon wear in a data component, treating the stored record as
 * immutable. ensureInitialized creates the data lazily on first write, with a random fatigue
 * threshold. The record methods go through it, build an updated copy and write that copy back onto
 * the stack. isFatigued only reads, and it also requires fatigue to be enabled in the server
 * config.
 */
package net.galbenor.harpoons.world.item;

import net.galbenor.harpoons.config.HarpoonsServerConfig;
import net.galbenor.harpoons.registry.ModDataComponents;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.ItemStack;

public final class HarpoonLifecycle {

    private HarpoonLifecycle() {
    }

    public static HarpoonLifecycleData get(ItemStack stack) {
        if (stack.isEmpty()) {
            // Empty stacks yield null, the same as an uninitialised stack, so callers must
            // null-check the result.
            return null;
        }

        return stack.get(ModDataComponents.HARPOON_LIFECYCLE.get());
    }

    public static boolean isInitialized(ItemStack stack) {
        return get(stack) != null;
    }

    public static HarpoonLifecycleData ensureInitialized(ItemStack stack, RandomSource random) {
        if (stack.isEmpty()) {
            throw new IllegalArgumentException("Cannot initialise an empty harpoon stack.");
        }

        HarpoonLifecycleData existing = get(stack);
        if (existing != null) {
            return existing;
        }

        // The threshold is rolled only here, once per stack, and every later update carries it
        // forward unchanged.
        HarpoonLifecycleData created = HarpoonLifecycleData.fresh(random);
        stack.set(ModDataComponents.HARPOON_LIFECYCLE.get(), created);
        return created;
    }

    public static void recordSuccessfulHook(ItemStack stack, RandomSource random) {
        if (stack.isEmpty()) {
            return;
        }

        HarpoonLifecycleData current = ensureInitialized(stack, random);
        // The record cannot be changed in place, so the incremented copy must be set back or the
        // hook is lost.
        stack.set(ModDataComponents.HARPOON_LIFECYCLE.get(), current.recordSuccessfulHook());
    }

    public static void recordSurvivedFatiguedReel(ItemStack stack, RandomSource random) {
        if (stack.isEmpty()) {
            return;
        }

        HarpoonLifecycleData current = ensureInitialized(stack, random);
        stack.set(ModDataComponents.HARPOON_LIFECYCLE.get(), current.recordSurvivedFatiguedReel());
    }

    public static boolean isFatigued(ItemStack stack) {
        HarpoonLifecycleData data = get(stack);
        // Does not initialise, so a stack that has never hooked reads as not fatigued and is left
        // unmodified.
        return HarpoonsServerConfig.FATIGUE_ENABLED.get() && data != null && data.isFatigued();
    }
}

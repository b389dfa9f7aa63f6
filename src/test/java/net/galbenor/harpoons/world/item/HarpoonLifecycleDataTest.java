/*
 * Checks the harpoon lifecycle record on its own: one recorded hook flips it to fatigued at the
 * threshold, and the record survives an item stack save and load.
 */
package net.galbenor.harpoons.world.item;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.galbenor.harpoons.registry.ModItems;
import net.minecraft.client.main.Main;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.Test;

class HarpoonLifecycleDataTest {
    @Test
    void fatiguedOnceTheHooksReachTheThreshold() {
        // The record starts one hook short of fatigue, and one recordSuccessfulHook makes the
        // returned record fatigued. The assertion reads the returned value, not data.
        HarpoonLifecycleData data = new HarpoonLifecycleData(14, 15, 0);
        assertFalse(data.isFatigued());
        assertTrue(data.recordSuccessfulHook().isFatigued());
    }

    @Test
    void lifecycleSurvivesSavingTheStack() throws Exception {
        // Starts the game so the item registry used by ModItems is available.
        Main.start();
        ItemStack harpoon = new ItemStack(ModItems.HARPOON.get());
        // Each call gets a fresh random seeded with 1, so the recorded values repeat from run to
        // run.
        HarpoonLifecycle.recordSuccessfulHook(harpoon, RandomSource.create(1L));
        HarpoonLifecycle.recordSurvivedFatiguedReel(harpoon, RandomSource.create(1L));

        // The stack is saved and parsed with the same provider. Comparing the whole record checks
        // every field, not only the hook count.
        CompoundTag saved = (CompoundTag) harpoon.saveOptional(HolderLookup.Provider.INSTANCE);
        ItemStack loaded = ItemStack.parseOptional(HolderLookup.Provider.INSTANCE, saved);

        assertEquals(HarpoonLifecycle.get(harpoon), HarpoonLifecycle.get(loaded));
        assertEquals(1, HarpoonLifecycle.get(loaded).successfulHooks());
    }
}

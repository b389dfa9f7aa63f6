// Stand-in for Create's BacktankUtil: air kept on the backtank stack, 900 when full.
package com.simibubi.create.content.equipment.armor;

import com.mojang.serialization.Codec;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

public final class BacktankUtil {
    public static final DataComponentType<Integer> AIR = DataComponentType.<Integer>builder().persistent(Codec.INT).build();
    private static final int MAX_AIR = 900;

    private BacktankUtil() {
    }

    /**
     * Always 900 here; Create adds capacity from the stack's Capacity enchantment to a configured
     * base.
     */
    public static int maxAir(ItemStack backtank) {
        return MAX_AIR;
    }

    public static int getAir(ItemStack backtank) {
        Integer air = backtank.get(AIR);
        return air == null ? 0 : Math.min(air, maxAir(backtank));
    }

    public static boolean hasAirRemaining(ItemStack backtank) {
        return getAir(backtank) > 0;
    }

    public static void consumeAir(LivingEntity entity, ItemStack backtank, float amount) {
        backtank.set(AIR, Math.max(0, getAir(backtank) - (int) amount));
    }
}

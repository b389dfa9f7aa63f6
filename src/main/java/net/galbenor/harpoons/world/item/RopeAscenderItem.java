/*
 * Item whose use depends on wearing a Create copper backtank that still holds air. The static
 * helpers read the chest slot: they check the tank, report pressure as a 0 to 1 fraction, and pick
 * a warning message. use does no work of its own beyond showing that warning on the client. It
 * always passes, so the held stack is never consumed.
 */
package net.galbenor.harpoons.world.item;

import com.simibubi.create.AllItems;
import com.simibubi.create.content.equipment.armor.BacktankUtil;
import com.simibubi.create.foundation.item.render.SimpleCustomRenderer;

import java.util.function.Consumer;

import net.galbenor.harpoons.client.renderer.RopeAscenderItemRenderer;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.api.distmarker.OnlyIn;
import net.neoforged.neoforge.client.extensions.common.IClientItemExtensions;

public class RopeAscenderItem extends Item {

    public RopeAscenderItem(Properties properties) {
        super(properties);
    }

    public static ItemStack getCopperBacktank(Player player) {
        ItemStack chest = player.getItemBySlot(EquipmentSlot.CHEST);
        // Only the copper backtank counts; any other chest item, including other backtanks, gives
        // EMPTY.
        if (!chest.is(AllItems.COPPER_BACKTANK.get())) {
            return ItemStack.EMPTY;
        }

        return chest;
    }

    public static boolean hasUsableBacktank(Player player) {
        ItemStack backtank = getCopperBacktank(player);
        // The tank must be present and also have air left; an empty copper tank is not usable.
        return !backtank.isEmpty() && BacktankUtil.hasAirRemaining(backtank);
    }

    public static float getPressureRatio(Player player) {
        ItemStack backtank = getCopperBacktank(player);
        if (backtank.isEmpty()) {
            return 0.0F;
        }

        // The maximum is at least 1 so the division cannot be by zero. For example, 450 air of 900
        // gives 0.5, and air above the maximum clamps to 1.
        int maximum = Math.max(BacktankUtil.maxAir(backtank), 1);
        return Math.clamp((float) BacktankUtil.getAir(backtank) / maximum, 0.0F, 1.0F);
    }

    public static void showMissingPressureMessage(Player player) {
        ItemStack chest = player.getItemBySlot(EquipmentSlot.CHEST);
        // This repeats the tank check so that a missing tank and an empty tank get different
        // messages.
        if (!chest.is(AllItems.COPPER_BACKTANK.get())) {
            // Passing true shows the message in the action bar rather than in chat.
            player.displayClientMessage(
                    Component.translatable("message.droingos_harpoons.ascender_backtank_required"),
                    true
            );
            return;
        }

        player.displayClientMessage(
                Component.translatable("message.droingos_harpoons.ascender_no_pressure"),
                true
        );
    }

    @Override
    @OnlyIn(Dist.CLIENT)
    public void initializeClient(Consumer<IClientItemExtensions> consumer) {
        // Registers a custom item renderer on the client through Create's renderer helper.
        consumer.accept(SimpleCustomRenderer.create(this, new RopeAscenderItemRenderer()));
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        // The warning is sent only on the client so it appears once, from the client's own copy of
        // the state.
        if (level.isClientSide && !hasUsableBacktank(player)) {
            showMissingPressureMessage(player);
        }

        return InteractionResultHolder.pass(player.getItemInHand(hand));
    }
}

/*
 * Runs at the start of the client's zipline embark and can cancel it before it does anything. When
 * the local player holds the rope ascender in the main hand without a usable backtank, it shows
 * the missing-pressure message and embarking is stopped; in every other case embark runs normally.
 */
package net.galbenor.harpoons.mixin.client;

import dev.simulated_team.simulated.content.blocks.rope.strand.client.ZiplineClientManager;

import java.util.UUID;

import net.galbenor.harpoons.registry.ModItems;
import net.galbenor.harpoons.world.item.RopeAscenderItem;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * remap is false because the target class belongs to another mod, not to Minecraft's remapped
 * names.
 */
@Mixin(value = ZiplineClientManager.class, remap = false)
public abstract class ZiplineClientManagerMixin {
	@Inject(method = "embark", at = @At("HEAD"), cancellable = true)
	private static void droingosHarpoons$gateAscenderEmbark(
			UUID ropeId,
			CallbackInfo ci
	) {
		LocalPlayer player = Minecraft.getInstance().player;
		// With no local player there is nothing to check, so embark is allowed.
		if (player == null) {
			return;
		}

		ItemStack held = player.getMainHandItem();
		// Any other held item leaves embarking untouched; only the ascender needs pressure.
		if (!held.is(ModItems.ROPE_ASCENDER.get())) {
			return;
		}

		if (RopeAscenderItem.hasUsableBacktank(player)) {
			return;
		}

		RopeAscenderItem.showMissingPressureMessage(player);
		ci.cancel();
	}
}

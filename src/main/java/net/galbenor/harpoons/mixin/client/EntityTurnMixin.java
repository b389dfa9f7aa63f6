/*
 * Runs at the head of Entity.turn for the client's own player and offers the yaw and pitch input
 * to HarpoonAimingController.handlePlayerTurn first. A true result cancels vanilla turning, so the
 * player's view does not rotate for that input.
 */
package net.galbenor.harpoons.mixin.client;

import net.galbenor.harpoons.client.HarpoonAimingController;
import net.minecraft.client.Minecraft;
import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Hands the local player's mouse movement to the harpoon cannon aiming controller while it is aiming.
 */
@Mixin(Entity.class)
public abstract class EntityTurnMixin {
	@Inject(method = "turn", at = @At("HEAD"), cancellable = true)
	private void droingosHarpoons$aimCannon(
			double yRotInput,
			double xRotInput,
			CallbackInfo ci
	) {
		// Other entities, remote players included, always turn normally.
		if ((Object) this != Minecraft.getInstance().player) {
			return;
		}

		if (HarpoonAimingController.handlePlayerTurn(yRotInput, xRotInput)) {
			ci.cancel();
		}
	}
}

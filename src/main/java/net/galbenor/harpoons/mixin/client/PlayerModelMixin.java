/*
 * Adds an injection that runs after the humanoid model's own animation setup, so the arm rotations
 * written here replace whatever walking or idle pose was just computed. It acts only on players
 * whose main-hand stack passes the loaded-cannon check; every other entity keeps the normal pose.
 * The main arm follows the head's pitch and yaw, and the other arm is placed at a mirrored support
 * angle.
 */
package net.galbenor.harpoons.mixin.client;

import net.galbenor.harpoons.world.item.HandheldHarpoonCannonItem;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Poses both arms to aim along the head direction while a player holds a loaded handheld cannon
 * in the main hand.
 */
@Mixin(HumanoidModel.class)
public abstract class PlayerModelMixin {
	@Shadow
	public ModelPart head;
	@Shadow
	public ModelPart rightArm;
	@Shadow
	public ModelPart leftArm;

	/**
	 * Injecting at TAIL matters: at HEAD, the method's own body would overwrite these rotations
	 * afterwards.
	 */
	@Inject(method = "setupAnim", at = @At("TAIL"))
	private void droingosHarpoons$poseLoadedHandheldCannon(
			LivingEntity entity,
			float limbSwing,
			float limbSwingAmount,
			float ageInTicks,
			float netHeadYaw,
			float headPitch,
			CallbackInfo ci) {
		if (!(entity instanceof Player player)) {
			return;
		}

		ItemStack mainHand = player.getMainHandItem();
		if (!HandheldHarpoonCannonItem.isLoadedHandheldCannon(mainHand)) {
			return;
		}

		// Rotations are radians added to the head pitch, so the arm tracks where the player looks;
		// a level gaze (head.xRot 0) gives -1.48.
		float aimPitch = head.xRot -1.48F;
		// The two branches mirror each other: the signs of yRot and zRot flip depending on which
		// arm is the main arm.
		if (player.getMainArm() == HumanoidArm.RIGHT) {
			rightArm.xRot = aimPitch;
			rightArm.yRot = head.yRot - 0.1F;
			rightArm.zRot = 0.02F;
			// The support arm uses a smaller pitch offset (1.32 against 1.48) and a larger yaw
			// offset, placing it apart from the aiming arm.
			leftArm.xRot = head.xRot - 1.32F;
			leftArm.yRot = head.yRot + 0.56F;
			leftArm.zRot = -0.1F;
		}
		else {
			leftArm.xRot = aimPitch;
			leftArm.yRot = head.yRot + 0.1F;
			leftArm.zRot = -0.02F;
			rightArm.xRot = head.xRot - 1.32F;
			rightArm.yRot = head.yRot - 0.56F;
			rightArm.zRot = 0.1F;
		}
	}
}

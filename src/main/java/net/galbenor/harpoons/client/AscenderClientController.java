/*
 * Drives the local player along a rope while they ride it with the rope ascender in the main hand
 * and a backtank that still holds air. Two client tick handlers split the work: the pre-tick
 * handler snaps the player onto the rope and sets their velocity along the rope tangent. The
 * post-tick handler repeats that and also detaches the player when the item is switched away, the
 * tank runs dry, or jump is pressed. It then advances the gear animation, plays sounds and sends a
 * drive payload to the server. Static fields carry this state between ticks, and the getters
 * expose it.
 */
package net.galbenor.harpoons.client;

import com.simibubi.create.content.equipment.armor.BacktankUtil;

import dev.simulated_team.simulated.content.blocks.rope.strand.client.ClientLevelRopeManager;
import dev.simulated_team.simulated.content.blocks.rope.strand.client.ClientRopeStrand;
import dev.simulated_team.simulated.content.blocks.rope.strand.client.ZiplineClientManager;

import net.galbenor.harpoons.DroingosHarpoons;
import net.galbenor.harpoons.config.HarpoonsServerConfig;
import net.galbenor.harpoons.network.AscenderDrivePayload;
import net.galbenor.harpoons.registry.ModItems;
import net.galbenor.harpoons.world.item.RopeAscenderItem;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;

@EventBusSubscriber(modid = DroingosHarpoons.MOD_ID, value = Dist.CLIENT)
public final class AscenderClientController {
	/**
	 * Counts consecutive driving ticks since the last payload; any tick that stops the drive
	 * resets it, so a payload goes out only after 10 uninterrupted driving ticks.
	 */
	private static int drivePacketTimer;
	private static int movementSoundTimer;
	private static int lowPressureSoundTimer;
	/**
	 * Copied from gearAngle at the start of every post tick, so interpolation spans exactly the
	 * last tick's rotation.
	 */
	private static float previousGearAngle;
	private static float gearAngle;
	private static float pressureRatio;
	private static float driveDirection;
	private static Vec3 ropeTangent = Vec3.ZERO;
	/**
	 * Latches true once the ascender is held during a ride and clears when the ride ends, which
	 * lets the post tick tell a deliberate item switch apart from never having used the ascender.
	 */
	private static boolean ascenderRideActive;

	private AscenderClientController() {
	}

	public static float getGearAngle(final float partialTicks) {
		// rotLerp adds the wrapped difference, so crossing the wrap point turns the short way:
		// previous 170 and current -166 at partial 0.5 give 170 + 0.5 * 24 = 182.
		return Mth.rotLerp(partialTicks, previousGearAngle, gearAngle);
	}

	public static float getPressureRatio() {
		return pressureRatio;
	}

	public static float getDriveDirection() {
		return driveDirection;
	}

	public static Vec3 getRopeTangent() {
		return ropeTangent;
	}

	private static void snapPlayerToRope(final LocalPlayer player, final ClientRopeStrand strand) {
		// Places the rope contact point above the head. A 1.8-tall player at scale 1 hangs with
		// the rope 2.3 blocks above their feet.
		final double hangingOffset = player.getBoundingBox().getYsize() + (0.5D * player.getScale());
		final Vec3 hangingPoint = player.position().add(0.0D, hangingOffset, 0.0D);
		final ZiplineClientManager.ClosestQuery closest = ZiplineClientManager.getClosestPointOnStrand(strand, hangingPoint);
		final var ropePosition = closest.position();
		final Vec3 targetPosition = new Vec3(ropePosition.x, ropePosition.y - hangingOffset, ropePosition.z);
		final Vec3 correction = targetPosition.subtract(player.position());

		// The snap is skipped when the corrected box would collide, leaving the player where they
		// are; fall distance is cleared either way.
		if (player.level().noCollision(player, player.getBoundingBox().move(correction))) {
			player.setPos(targetPosition.x, targetPosition.y, targetPosition.z);
		}

		player.fallDistance = 0.0F;
	}

	private static boolean canMoveWithoutCollision(final LocalPlayer player, final Vec3 movement) {
		// A near-zero move counts as free, which avoids a collision query.
		if (movement.lengthSqr() < 1.0E-8D) {
			return true;
		}

		return player.level().noCollision(player, player.getBoundingBox().move(movement));
	}

	private static float getFacingAdjustedInput(final LocalPlayer player, final Vec3 tangent, final float rawInput) {
		if (rawInput == 0.0F) {
			return 0.0F;
		}

		// Flips the key direction when the player looks against the tangent, so forward always
		// heads roughly where they face. With raw input 1 and a dot of -0.3, the result is -1; a
		// dot of exactly 0 keeps the sign positive.
		final double facingDot = tangent.dot(player.getLookAngle());
		final float facingSign = facingDot < 0.0D ? -1.0F : 1.0F;
		return rawInput * facingSign;
	}

	private static void jumpOffRope(final LocalPlayer player) {
		final Vec3 look = player.getLookAngle();
		Vec3 horizontal = new Vec3(look.x, 0.0D, look.z);
		// Looking straight up or down leaves almost no horizontal look component, so the rope
		// direction and then fixed +Z serve as fallbacks.
		if (horizontal.lengthSqr() < 1.0E-6D) {
			horizontal = new Vec3(ropeTangent.x, 0.0D, ropeTangent.z);
		}
		if (horizontal.lengthSqr() < 1.0E-6D) {
			horizontal = new Vec3(0.0D, 0.0D, 1.0D);
		}
		horizontal = horizontal.normalize();
		// The ride ends before velocity is set, so the rope handling no longer holds the player.
		ZiplineClientManager.disembark();
		// With a jump power of 1.0, the launch is 1.0 horizontally along the facing direction and
		// 0.82 upward.
		player.setDeltaMovement(horizontal.scale(HarpoonsServerConfig.ASCENDER_JUMP_POWER.get())
			.add(0.0D, HarpoonsServerConfig.ASCENDER_JUMP_POWER.get() * 0.82D, 0.0D));
		player.hasImpulse = true;
		player.fallDistance = 0.0F;
		drivePacketTimer = 0;
		stopDriveVisuals();
	}

	/**
	 * gearAngle is left untouched so the gear keeps its last pose.
	 */
	private static void stopDriveVisuals() {
		driveDirection = 0.0F;
		ropeTangent = Vec3.ZERO;
		movementSoundTimer = 0;
	}

	private static void playDryDetachEffect(final Minecraft minecraft, final LocalPlayer player) {
		minecraft.level.playLocalSound(
			player.getX(),
			player.getY() + 0.9D,
			player.getZ(),
			SoundEvents.FIRE_EXTINGUISH,
			SoundSource.PLAYERS,
			0.7F,
			1.35F,
			false);
		for (int i = 0; i < 8; ++i) {
			final double xMotion = (player.getRandom().nextDouble() - 0.5D) * 0.08D;
			final double yMotion = player.getRandom().nextDouble() * 0.06D;
			final double zMotion = (player.getRandom().nextDouble() - 0.5D) * 0.08D;
			minecraft.level.addParticle(ParticleTypes.CLOUD, player.getX(), player.getY() + 1.15D, player.getZ(), xMotion, yMotion, zMotion);
		}
	}

	@SubscribeEvent
	public static void onClientTickPre(final ClientTickEvent.Pre event) {
		final Minecraft minecraft = Minecraft.getInstance();
		final LocalPlayer player = minecraft.player;
		if (player == null || minecraft.level == null) {
			return;
		}

		if (ZiplineClientManager.ridingRope == null) {
			ascenderRideActive = false;
			return;
		}

		final boolean holdingAscender = player.getMainHandItem().is(ModItems.ROPE_ASCENDER.get());
		if (!ascenderRideActive && !holdingAscender) {
			return;
		}

		if (holdingAscender) {
			ascenderRideActive = true;
		}

		// After the latch, a ride without usable air is not driven here.
		if (!ascenderRideActive || !RopeAscenderItem.hasUsableBacktank(player)) {
			return;
		}

		final ClientRopeStrand strand = ClientLevelRopeManager.getOrCreate(minecraft.level)
			.getStrand(ZiplineClientManager.ridingRope);
		// The ridden strand no longer exists on the client, so the ride is ended.
		if (strand == null) {
			ZiplineClientManager.disembark();
			return;
		}

		snapPlayerToRope(player, strand);
		final ZiplineClientManager.ClosestQuery closest = ZiplineClientManager.getClosestPointOnStrand(strand, player);
		final var normal = closest.normal();
		final Vec3 currentTangent = new Vec3(normal.x, normal.y, normal.z).normalize();
		ropeTangent = currentTangent;

		if (minecraft.options.keyJump.isDown()) {
			jumpOffRope(player);
			return;
		}

		float rawInput = 0.0F;
		if (minecraft.options.keyUp.isDown()) {
			rawInput += 1.0F;
		}
		if (minecraft.options.keyDown.isDown()) {
			rawInput -= 1.0F;
		}
		final float adjustedInput = getFacingAdjustedInput(player, currentTangent, rawInput);

		// No input, or opposing keys cancelling out, holds the player still on the rope instead of
		// letting them slide.
		if (adjustedInput == 0.0F) {
			player.setDeltaMovement(Vec3.ZERO);
		} else {
			final Vec3 proposedMovement = currentTangent.scale(HarpoonsServerConfig.ASCENDER_MOVEMENT_SPEED.get() * adjustedInput);
			if (canMoveWithoutCollision(player, proposedMovement)) {
				player.setDeltaMovement(proposedMovement);
			} else {
				player.setDeltaMovement(Vec3.ZERO);
			}
		}

		player.hasImpulse = true;
		player.fallDistance = 0.0F;
	}

	@SubscribeEvent
	public static void onClientTick(final ClientTickEvent.Post event) {
		final Minecraft minecraft = Minecraft.getInstance();
		final LocalPlayer player = minecraft.player;
		// Saved before every early return, so a tick without driving leaves both angles equal and
		// the gear appears still.
		previousGearAngle = gearAngle;

		if (player == null || minecraft.level == null) {
			pressureRatio = 0.0F;
			drivePacketTimer = 0;
			stopDriveVisuals();
			return;
		}

		pressureRatio = RopeAscenderItem.getPressureRatio(player);
		if (ZiplineClientManager.ridingRope == null) {
			ascenderRideActive = false;
			drivePacketTimer = 0;
			stopDriveVisuals();
			return;
		}

		final ItemStack held = player.getMainHandItem();
		final boolean holdingAscender = held.is(ModItems.ROPE_ASCENDER.get());
		if (!ascenderRideActive && !holdingAscender) {
			return;
		}

		if (holdingAscender) {
			ascenderRideActive = true;
		}

		// Because holdingAscender sets the latch just above, reaching this point means the player
		// switched away mid-ride, which ends the ride.
		if (ascenderRideActive && !holdingAscender) {
			ZiplineClientManager.disembark();
			ascenderRideActive = false;
			drivePacketTimer = 0;
			stopDriveVisuals();
			return;
		}

		final ItemStack backtank = RopeAscenderItem.getCopperBacktank(player);
		// An empty slot or an empty tank detaches the player with a puff of smoke and a message
		// rather than letting them hang unpowered.
		if (backtank.isEmpty() || !BacktankUtil.hasAirRemaining(backtank)) {
			playDryDetachEffect(minecraft, player);
			ZiplineClientManager.disembark();
			RopeAscenderItem.showMissingPressureMessage(player);
			drivePacketTimer = 0;
			stopDriveVisuals();
			return;
		}

		if (minecraft.options.keyJump.isDown()) {
			jumpOffRope(player);
			return;
		}

		float rawInput = 0.0F;
		if (minecraft.options.keyUp.isDown()) {
			rawInput += 1.0F;
		}
		if (minecraft.options.keyDown.isDown()) {
			rawInput -= 1.0F;
		}

		final ClientRopeStrand strand = ClientLevelRopeManager.getOrCreate(minecraft.level)
			.getStrand(ZiplineClientManager.ridingRope);
		if (strand == null) {
			ZiplineClientManager.disembark();
			drivePacketTimer = 0;
			stopDriveVisuals();
			return;
		}

		snapPlayerToRope(player, strand);
		final ZiplineClientManager.ClosestQuery closest = ZiplineClientManager.getClosestPointOnStrand(strand, player);
		final var normal = closest.normal();
		final Vec3 tangent = new Vec3(normal.x, normal.y, normal.z).normalize();
		ropeTangent = tangent;

		final float adjustedInput = getFacingAdjustedInput(player, tangent, rawInput);

		// Idle or blocked ticks zero the velocity but also stop the drive, which resets the packet
		// timer and clears the tangent.
		if (adjustedInput == 0.0F) {
			player.setDeltaMovement(Vec3.ZERO);
			player.hasImpulse = true;
			player.fallDistance = 0.0F;
			drivePacketTimer = 0;
			stopDriveVisuals();
			return;
		}

		final Vec3 poweredMotion = tangent.scale(HarpoonsServerConfig.ASCENDER_MOVEMENT_SPEED.get() * adjustedInput);
		if (!canMoveWithoutCollision(player, poweredMotion)) {
			player.setDeltaMovement(Vec3.ZERO);
			player.hasImpulse = true;
			player.fallDistance = 0.0F;
			drivePacketTimer = 0;
			stopDriveVisuals();
			return;
		}

		driveDirection = adjustedInput;
		player.setDeltaMovement(poweredMotion);
		player.hasImpulse = true;
		player.fallDistance = 0.0F;
		// The gear turns 24 degrees per driving tick, in the sign of the drive direction, and is
		// wrapped to [-180, 180).
		gearAngle = Mth.wrapDegrees(gearAngle + (24.0F * adjustedInput));
		movementSoundTimer++;
		// A chain step plays every 5 driving ticks; the pitch is higher when moving in the
		// positive tangent direction.
		if (movementSoundTimer >= 5) {
			movementSoundTimer = 0;
			minecraft.level.playLocalSound(
				player.getX(),
				player.getY() + 1.1D,
				player.getZ(),
				SoundEvents.CHAIN_STEP,
				SoundSource.PLAYERS,
				0.28F,
				adjustedInput > 0.0F ? 1.2F : 0.95F,
				false);
		}

		// At or below 10% pressure a warning click repeats every 30 driving ticks; above that the
		// counter restarts.
		if (pressureRatio <= 0.1F) {
			lowPressureSoundTimer++;
			if (lowPressureSoundTimer >= 30) {
				lowPressureSoundTimer = 0;
				minecraft.level.playLocalSound(
					player.getX(),
					player.getY() + 1.1D,
					player.getZ(),
					SoundEvents.NOTE_BLOCK_HAT.value(),
					SoundSource.PLAYERS,
					0.35F,
					1.7F,
					false);
			}
		} else {
			lowPressureSoundTimer = 0;
		}

		drivePacketTimer++;
		// Every 10th consecutive driving tick reports the facing-adjusted direction, 1 or -1, to
		// the server.
		if (drivePacketTimer < 10) {
			return;
		}

		drivePacketTimer = 0;
		PacketDistributor.sendToServer(new AscenderDrivePayload(adjustedInput));
	}
}

/*
 * Client-side aiming for one harpoon cannon at a time, with all state held in static fields. A
 * sneak right-click on a cannon with an empty main hand records its position and takes its current
 * angles. Mouse movement then changes those angles and previews them on the block entity. Each
 * client tick sends them to the server when enough ticks have passed and they have changed, and
 * attack input sends a fire request. Aiming ends on a fresh shift press, a sneak-click on the same
 * cannon, a missing cannon block, or the player moving more than eight blocks from the cannon's
 * centre.
 */
package net.galbenor.harpoons.client;

import net.galbenor.harpoons.network.FireHarpoonPayload;
import net.galbenor.harpoons.network.StopHarpoonAimingPayload;
import net.galbenor.harpoons.network.UpdateHarpoonAimPayload;
import net.galbenor.harpoons.registry.ModBlocks;
import net.galbenor.harpoons.world.blockentity.HarpoonCannonBlockEntity;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Local harpoon cannon aiming state.
 *
 * <p>Aiming starts when the player sneak-right-clicks a harpoon cannon with an empty main hand.
 * While active, the controller previews the selected cannon immediately on the client and asks
 * the server to remember the latest aim angles. Pressing shift again after it has been released
 * stops aiming, and sneak-clicking the same cannon also toggles aiming off.</p>
 */
public final class HarpoonAimingController {
    /**
     * Scales raw turn input to degrees, so an input of 20 turns the cannon 3 degrees.
     */
    private static final float TURN_INPUT_TO_DEGREES = 0.15f;
    /**
     * Aim updates go out at most once per two ticks, and only when yaw or pitch moved at least 0.1
     * degrees since the last send.
     */
    private static final int SEND_INTERVAL_TICKS = 2;
    private static final float MIN_SEND_CHANGE = 0.1f;
    /**
     * Measured in level game time, and also applied after the empty-cannon message so repeated
     * clicks do not spam it.
     */
    private static final int LOCAL_FIRE_COOLDOWN_TICKS = 10;
    /**
     * Compared against squared distance, so the limit is 8 blocks from the cannon's centre.
     */
    private static final double MAX_DISTANCE_SQR = 8.0 * 8.0;

    /**
     * Non-null exactly while aiming; every handler returns early when it is null.
     */
    private static BlockPos activeCannonPos;
    /**
     * Yaw is kept in wrapDegrees range and pitch is clamped to the cannon's limits. The cannon's
     * own angles are read only when aiming starts.
     */
    private static float desiredCannonYaw;
    private static float desiredCannonPitch;
    /**
     * Baseline for deciding whether a new update is worth sending.
     */
    private static float lastSentYaw;
    private static float lastSentPitch;
    private static int ticksSinceSend;
    private static long nextLocalFireGameTime;
    /**
     * Set when aiming starts with shift still held from the sneak-click, so that same press does
     * not immediately stop aiming; cleared once shift is seen released.
     */
    private static boolean waitForShiftRelease;

    private HarpoonAimingController() {
    }

    /**
     * Starts or stops aiming when the player sneak-right-clicks a harpoon cannon.
     *
     * @param event block interaction event
     */
    public static void onRightClickBlock(PlayerInteractEvent.RightClickBlock event) {
        // The interaction event also reaches the server side, but all aiming state is client-only.
        if (!event.getLevel().isClientSide()) {
            return;
        }

        // Ignoring the off-hand event keeps a single click from toggling twice.
        if (event.getHand() != InteractionHand.MAIN_HAND) {
            return;
        }

        if (!event.getEntity().getMainHandItem().isEmpty()) {
            return;
        }

        if (!event.getEntity().isShiftKeyDown()) {
            return;
        }

        BlockPos pos = event.getPos();
        BlockState state = event.getLevel().getBlockState(pos);

        // Floor, wall and ceiling variants all start aiming.
        if (!state.is(ModBlocks.HARPOON_CANNON.get())
                && !state.is(ModBlocks.WALL_HARPOON_CANNON.get())
                && !state.is(ModBlocks.CEILING_HARPOON_CANNON.get())) {
            return;
        }

        // Clicking a different cannon switches to it directly, without the final update that
        // stop() sends for the old one.
        if (activeCannonPos != null && activeCannonPos.equals(pos)) {
            stop();
        } else {
            start(pos);
        }
    }

    /**
     * Sends updated local aim angles to the server for the active cannon.
     *
     * @param event client tick event
     */
    public static void onClientTick(ClientTickEvent.Post event) {
        if (activeCannonPos == null) {
            return;
        }

        Minecraft minecraft = Minecraft.getInstance();
        LocalPlayer player = minecraft.player;
        if (player == null || minecraft.level == null) {
            stop();
            return;
        }

        HarpoonCannonBlockEntity cannon = getActiveCannon(minecraft);

        // Only a press that comes after a release stops aiming.
        if (waitForShiftRelease) {
            if (!player.isShiftKeyDown()) {
                waitForShiftRelease = false;
            }
        } else if (player.isShiftKeyDown()) {
            // Captured first because stop() clears activeCannonPos; stop() may already send a
            // final update, and the stop payload follows it.
            BlockPos cannonPos = activeCannonPos;
            stop();
            PacketDistributor.sendToServer(new StopHarpoonAimingPayload(
                    cannonPos,
                    desiredCannonYaw,
                    desiredCannonPitch
            ));
            return;
        }

        // stop() checks the same conditions before sending, so here it only clears state.
        if (cannon == null || !isPlayerInRange(player)) {
            stop();
            return;
        }

        // Reapplied every tick so the preview holds even when the mouse is still.
        cannon.setClientAimTarget(desiredCannonYaw, desiredCannonPitch);

        // The counter keeps rising while the angles are unchanged, so the first real change after
        // an idle period is sent at once.
        ticksSinceSend++;
        // Wrapping makes a move from 179 to -179 count as 2 degrees, not 358.
        float yawDifference = Math.abs(Mth.wrapDegrees(desiredCannonYaw - lastSentYaw));
        float pitchDifference = Math.abs(desiredCannonPitch - lastSentPitch);

        if (ticksSinceSend < SEND_INTERVAL_TICKS) {
            return;
        }

        // For example, a 0.05 degree change sends nothing and keeps the counter running until a
        // larger change builds up.
        if (yawDifference < MIN_SEND_CHANGE && pitchDifference < MIN_SEND_CHANGE) {
            return;
        }

        PacketDistributor.sendToServer(new UpdateHarpoonAimPayload(
                activeCannonPos,
                desiredCannonYaw,
                desiredCannonPitch
        ));

        lastSentYaw = desiredCannonYaw;
        lastSentPitch = desiredCannonPitch;
        ticksSinceSend = 0;
    }

    /**
     * Applies local mouse movement to the active cannon's desired angles.
     *
     * @param yawInput mouse yaw input
     * @param pitchInput mouse pitch input
     * @return true when the mouse movement was used for aiming
     */
    public static boolean handlePlayerTurn(double yawInput, double pitchInput) {
        // Returning false leaves the mouse movement to normal camera turning.
        if (activeCannonPos == null) {
            return false;
        }

        Minecraft minecraft = Minecraft.getInstance();
        LocalPlayer player = minecraft.player;
        if (player == null || minecraft.level == null) {
            stop();
            return false;
        }

        HarpoonCannonBlockEntity cannon = getActiveCannon(minecraft);

        // Holding control lets the player look around normally.
        if (Screen.hasControlDown()) {
            return false;
        }

        if (cannon == null || !isPlayerInRange(player)) {
            stop();
            return false;
        }

        // For example, a yaw input of 20 gives a delta of 3 degrees.
        float yawDelta = (float) yawInput * TURN_INPUT_TO_DEGREES;
        float pitchDelta = (float) pitchInput * TURN_INPUT_TO_DEGREES;

        // For example, 178 minus -3 is 181, which wraps to -179; pitch instead stops at the
        // cannon's limits.
        desiredCannonYaw = Mth.wrapDegrees(desiredCannonYaw - yawDelta);
        desiredCannonPitch = Mth.clamp(
                desiredCannonPitch - pitchDelta,
                cannon.getMinimumPitch(),
                cannon.getMaximumPitch()
        );

        cannon.setClientAimTarget(desiredCannonYaw, desiredCannonPitch);
        // The movement counts as consumed only after the angles are updated.
        return true;
    }

    /**
     * Left-click fires while aiming. This stops Minecraft from responding with block breaking.
     *
     * @return true when attack input should be cancelled
     */
    public static boolean handleAttackInput() {
        if (activeCannonPos == null) {
            return false;
        }

        Minecraft minecraft = Minecraft.getInstance();
        LocalPlayer player = minecraft.player;
        if (player == null || minecraft.level == null) {
            stop();
            return false;
        }

        HarpoonCannonBlockEntity cannon = getActiveCannon(minecraft);

        // Repeats the shift handling from the tick handler so a press is caught at click time too;
        // the click is still consumed so it does nothing else.
        if (waitForShiftRelease) {
            if (!player.isShiftKeyDown()) {
                waitForShiftRelease = false;
            }
        } else if (player.isShiftKeyDown()) {
            BlockPos cannonPos = activeCannonPos;
            stop();
            PacketDistributor.sendToServer(new StopHarpoonAimingPayload(
                    cannonPos,
                    desiredCannonYaw,
                    desiredCannonPitch
            ));
            return true;
        }

        // If the cannon is gone or out of range, aiming stops and the click falls through as
        // normal input.
        if (cannon == null || !isPlayerInRange(player)) {
            stop();
            return false;
        }

        long gameTime = minecraft.level.getGameTime();
        // During the cooldown the click is still swallowed, so it never turns into block breaking.
        if (gameTime < nextLocalFireGameTime) {
            return true;
        }

        // Ammo is checked on the client copy of the block entity.
        if (!cannon.hasAmmo()) {
            nextLocalFireGameTime = gameTime + LOCAL_FIRE_COOLDOWN_TICKS;
            player.displayClientMessage(Component.literal("Harpoon cannon is empty"), true);
            return true;
        }

        // The cooldown is set before sending, and the preview shows immediately while the server
        // gets the position and current angles.
        nextLocalFireGameTime = gameTime + LOCAL_FIRE_COOLDOWN_TICKS;
        cannon.previewClientFire();
        PacketDistributor.sendToServer(new FireHarpoonPayload(
                activeCannonPos,
                desiredCannonYaw,
                desiredCannonPitch
        ));
        return true;
    }

    public static boolean isAiming() {
        return activeCannonPos != null;
    }

    /**
     * If the block entity is not a cannon yet, nothing changes and no aiming starts.
     */
    private static void start(BlockPos pos) {
        Minecraft minecraft = Minecraft.getInstance();
        LocalPlayer player = minecraft.player;
        if (player == null || minecraft.level == null) {
            return;
        }

        BlockEntity blockEntity = minecraft.level.getBlockEntity(pos);
        if (!(blockEntity instanceof HarpoonCannonBlockEntity cannon)) {
            return;
        }

        // Stored immutable because the event's position object may be reused.
        activeCannonPos = pos.immutable();
        waitForShiftRelease = player.isShiftKeyDown();
        desiredCannonYaw = cannon.getCannonYaw();
        desiredCannonPitch = cannon.getCannonPitch();
        lastSentYaw = desiredCannonYaw;
        lastSentPitch = desiredCannonPitch;
        // Starting at the interval lets the first change be sent on the next tick without waiting.
        ticksSinceSend = SEND_INTERVAL_TICKS;
        // Zero allows an immediate first shot.
        nextLocalFireGameTime = 0;

        cannon.setClientAimTarget(desiredCannonYaw, desiredCannonPitch);
    }

    /**
     * Sends a final aim update only if the cannon still exists and is in range. The desired angles
     * and waitForShiftRelease are left as they are, since start() resets them.
     */
    public static void stop() {
        if (activeCannonPos != null) {
            Minecraft minecraft = Minecraft.getInstance();
            LocalPlayer player = minecraft.player;

            if (minecraft.level != null && player != null) {
                HarpoonCannonBlockEntity cannon = getActiveCannon(minecraft);

                if (cannon != null && isPlayerInRange(player)) {
                    cannon.setClientAimTarget(desiredCannonYaw, desiredCannonPitch);
                    PacketDistributor.sendToServer(new UpdateHarpoonAimPayload(
                            activeCannonPos,
                            desiredCannonYaw,
                            desiredCannonPitch
                    ));
                    lastSentYaw = desiredCannonYaw;
                    lastSentPitch = desiredCannonPitch;
                }
            }
        }

        activeCannonPos = null;
        ticksSinceSend = 0;
        nextLocalFireGameTime = 0;
    }

    /**
     * Checks the block state first, so the cannon counts as gone once the block at the position is
     * no longer one of the three cannon blocks.
     */
    private static HarpoonCannonBlockEntity getActiveCannon(Minecraft minecraft) {
        if (activeCannonPos == null || minecraft.level == null) {
            return null;
        }

        BlockState state = minecraft.level.getBlockState(activeCannonPos);
        if (!state.is(ModBlocks.HARPOON_CANNON.get())
                && !state.is(ModBlocks.WALL_HARPOON_CANNON.get())
                && !state.is(ModBlocks.CEILING_HARPOON_CANNON.get())) {
            return null;
        }

        BlockEntity blockEntity = minecraft.level.getBlockEntity(activeCannonPos);
        if (blockEntity instanceof HarpoonCannonBlockEntity cannon) {
            return cannon;
        }

        return null;
    }

    private static boolean isPlayerInRange(LocalPlayer player) {
        if (activeCannonPos == null) {
            return false;
        }

        // Measured from the player to the centre of the cannon block, so a squared distance of 64
        // is the furthest allowed.
        return player.distanceToSqr(
                activeCannonPos.getX() + 0.5,
                activeCannonPos.getY() + 0.5,
                activeCannonPos.getZ() + 0.5
        ) <= MAX_DISTANCE_SQR;
    }
}

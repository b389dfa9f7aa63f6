/*
 * Runs a mountable, rotation-powered harpoon cannon that aims, stores harpoons in a 16-slot
 * magazine, fires projectiles and winches an attached rope. On the server, each tick checks the
 * aiming player and the flying harpoon, drives the rope winch from the kinetic speed, and treats a
 * rising rear redstone signal as a fire-or-release press. On the client, each tick only eases the
 * render angles toward the synced aim. A static map ties each player to the one cannon they are
 * aiming. Deployment state (projectile id, anchor position, fired stack, owned rope) is torn down
 * together by recall, eject, fatigue snap and anchor loss. Saves carry the full magazine, while
 * client syncs carry only counts, aim, the fire sequence and button times.
 */
package net.galbenor.harpoons.world.blockentity;

import com.simibubi.create.content.kinetics.base.KineticBlockEntity;
import com.simibubi.create.foundation.blockEntity.SmartBlockEntity;
import com.simibubi.create.foundation.blockEntity.behaviour.BlockEntityBehaviour;

import dev.ryanhcode.sable.Sable;
import dev.ryanhcode.sable.companion.math.JOMLConversion;
import dev.simulated_team.simulated.content.blocks.rope.RopeStrandHolderBehavior;
import dev.simulated_team.simulated.content.blocks.rope.RopeStrandHolderBlockEntity;
import dev.simulated_team.simulated.content.blocks.rope.strand.server.RopeAttachment;
import dev.simulated_team.simulated.content.blocks.rope.strand.server.RopeAttachmentPoint;
import dev.simulated_team.simulated.content.blocks.rope.strand.server.ServerLevelRopeManager;
import dev.simulated_team.simulated.content.blocks.rope.strand.server.ServerRopeStrand;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import net.galbenor.harpoons.config.HarpoonsServerConfig;
import net.galbenor.harpoons.registry.ModBlockEntities;
import net.galbenor.harpoons.registry.ModBlocks;
import net.galbenor.harpoons.registry.ModEntityTypes;
import net.galbenor.harpoons.registry.ModItems;
import net.galbenor.harpoons.registry.ModSounds;
import net.galbenor.harpoons.world.block.HarpoonCannonBlock;
import net.galbenor.harpoons.world.block.WallHarpoonCannonBlock;
import net.galbenor.harpoons.world.entity.HarpoonProjectileEntity;
import net.galbenor.harpoons.world.item.HarpoonLifecycle;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.NonNullList;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.joml.Quaternionf;
import org.joml.Vector3d;
import org.joml.Vector3f;

/**
 * Kinetic block entity that also acts as a rope strand holder, so the rope system can reach its
 * holder behaviour and attachment point through the interface methods below.
 */
public final class HarpoonCannonBlockEntity extends KineticBlockEntity implements RopeStrandHolderBlockEntity {
    /**
     * Static, shared by every level, keyed by player UUID. Entries are dropped with the
     * two-argument remove, so only the mapping that still points at a given cannon is removed, and
     * a newer claim by the same player survives.
     */
    private static final ConcurrentMap<UUID, HarpoonCannonBlockEntity> ACTIVE_AIMING_CANNONS = new ConcurrentHashMap<>();

    /**
     * Outcome of the most recent winch tick. tickRopeWinch resets it to IDLE at the start of every
     * server tick and then picks one value from the commanded rope length change.
     */
    public enum RopeMotionState {
        IDLE,
        REELING_IN,
        PAYING_OUT,
        /**
         * Set when movement was requested but the commanded length did not change, or when a
         * jammed reel is asked to pull in.
         */
        BLOCKED
    }

    private static final String TAG_YAW = "CannonYaw";
    private static final String TAG_PITCH = "CannonPitch";
    private static final String TAG_AMMO = "AmmoCount";
    private static final String TAG_CHAMBERED_EXPLOSIVE = "ChamberedExplosive";
    /**
     * Each entry in this list holds a slot index under TAG_MAGAZINE_SLOT and the saved stack under
     * TAG_MAGAZINE_STACK.
     */
    private static final String TAG_MAGAZINE_ITEMS = "MagazineItems";
    private static final String TAG_MAGAZINE_SLOT = "Slot";
    private static final String TAG_MAGAZINE_STACK = "Stack";
    private static final String TAG_ACTIVE_HARPOON_STACK = "ActiveHarpoonStack";
    private static final String TAG_ACTIVE_HOOK_COUNTED = "ActiveHookCounted";
    private static final String TAG_LAST_FIRE_TIME = "LastFireGameTime";
    private static final String TAG_FIRE_SEQUENCE = "FireSequence";
    private static final String TAG_ACTIVE_HARPOON = "ActiveHarpoon";
    private static final String TAG_FIRE_BUTTON_TIME = "FireButtonTime";
    private static final String TAG_RELEASE_BUTTON_TIME = "ReleaseButtonTime";
    private static final String TAG_ACTIVE_ANCHOR = "ActiveAnchor";
    private static final String TAG_REAR_REDSTONE_POWERED = "RearRedstonePowered";

    /**
     * The slot index is saved as a byte and read back unsigned, and loadMagazine skips any slot at
     * or above this capacity.
     */
    public static final int MAGAZINE_CAPACITY = 16;

    /**
     * Pitch limits in degrees for ground and wall mounts; the ceiling limits of -90 and 45 are
     * written inline in getMinimumPitch and getMaximumPitch.
     */
    private static final float GROUND_MIN_PITCH = -45.0F;
    private static final float GROUND_MAX_PITCH = 75.0F;
    private static final float WALL_MIN_PITCH = -125.0F;
    private static final float WALL_MAX_PITCH = 125.0F;
    /**
     * Degrees turned per call of applyRemoteAimInput at full input. A full right signal lowers yaw
     * by 1.25, and a full up signal raises pitch by 1.0.
     */
    private static final float REMOTE_YAW_SPEED_DEGREES = 1.25F;
    private static final float REMOTE_PITCH_SPEED_DEGREES = 1.0F;
    /**
     * Range from the player to the cannon centre in blocks; the squared form lets isPlayerInRange
     * compare against distanceToSqr without a square root.
     */
    private static final double MAX_AIM_DISTANCE = 8.0D;
    private static final double MAX_AIM_DISTANCE_SQR = MAX_AIM_DISTANCE * MAX_AIM_DISTANCE;

    /**
     * Minimum game ticks between two shots, checked in fireAtCurrentAim against lastFireGameTime.
     */
    private static final int FIRE_COOLDOWN_TICKS = 10;

    private static final double PITCH_PIVOT_HEIGHT = 1.6875D;
    /**
     * Muzzle offsets in cannon-local space, where forward is -Z, so getMuzzlePosition negates the
     * forward distance.
     */
    private static final double MUZZLE_FORWARD_DISTANCE = 1.1875D;
    private static final double MUZZLE_UP_OFFSET = 0.5D;

    /**
     * Recoil runs for ten ticks: it eases out to full kick over the first 1.5 ticks and eases back
     * over the remaining 8.5.
     */
    private static final float RECOIL_BACK_TICKS = 1.5F;
    private static final float RECOIL_TOTAL_TICKS = 10.0F;
    private static final float RECOIL_DISTANCE_BLOCKS = 0.1875F;
    private static final float RECOIL_PITCH_KICK_DEGREES = 2.5F;

    /**
     * Sentinel for "never happened", equal to -2^61. It sits so far in the past that gameTime
     * minus it is a huge positive number that still fits in a long, so cooldown and throttle
     * checks pass. Code also compares against it by equality to mean "unset".
     */
    private static final long NO_FIRE_TIME = -1L << 61;
    private static final int NO_PREDICTED_SEQUENCE = Integer.MIN_VALUE;
    /**
     * A client fire prediction that the server has not confirmed within this many ticks is
     * discarded by getVisualFireGameTime.
     */
    private static final int PREDICTION_TIMEOUT_TICKS = 20;
    /**
     * Fraction of the remaining angle that the client render angle closes on each client tick.
     */
    private static final float CLIENT_SMOOTHING = 0.42F;

    /**
     * Length of the button press animation in ticks; the button goes down over the first half and
     * comes back up over the second.
     */
    private static final float BUTTON_PRESS_TICKS = 6.0F;
    /**
     * Cap on the commanded rope length in blocks, enforced both before paying out and while new
     * points are added.
     */
    private static final double MAX_WINCH_LENGTH = 128.0D;

    /**
     * Reeling in stops while the rope's physical extension is more than 1.25 times its commanded
     * length.
     */
    private static final double MAX_STRETCH_MULTIPLIER = 1.25D;
    /**
     * Commanded length changes smaller than this count as no movement when classifying the winch
     * state.
     */
    private static final double ROPE_MOTION_EPSILON = 1.0E-6D;

    /**
     * A fatigued harpoon's scheduled snap falls at a random reeled distance between these bounds
     * within one reel operation.
     */
    private static final double MIN_FATIGUE_FAILURE_DISTANCE = 2.0D;
    private static final double MAX_FATIGUE_FAILURE_DISTANCE = 8.0D;
    /**
     * Each reel operation with a counted hook has a 2 percent chance of jamming, placed at a
     * random reeled distance between 0.75 and 3 blocks.
     */
    private static final double REEL_JAM_CHANCE = 0.02D;
    private static final double MIN_REEL_JAM_DISTANCE = 0.75D;
    private static final double MAX_REEL_JAM_DISTANCE = 3.0D;
    /**
     * Minimum ticks between the clank played while a jammed reel is still being driven inward.
     */
    private static final int JAM_BLOCKED_SOUND_INTERVAL_TICKS = 12;
    /**
     * Jam messages go to players within 16 blocks of the cannon's world-space centre; the squared
     * form is compared against distanceToSqr.
     */
    private static final double JAM_MESSAGE_RANGE = 16.0D;
    private static final double JAM_MESSAGE_RANGE_SQR = JAM_MESSAGE_RANGE * JAM_MESSAGE_RANGE;
    /**
     * Bounds in ticks for the random gap between fatigue warning sounds during a reel.
     */
    private static final int MIN_FATIGUE_WARNING_INTERVAL_TICKS = 28;
    private static final int MAX_FATIGUE_WARNING_INTERVAL_TICKS = 52;

    /**
     * Authoritative aim in degrees. setAim and read wrap the yaw into the wrapDegrees range and
     * clamp the pitch to the current mount's limits.
     */
    private float cannonYaw;
    private float cannonPitch;

    /**
     * Client-only interpolation state: previous and current render angles for lerping across
     * partial ticks.
     */
    private float previousRenderYaw;
    private float renderYaw;
    private float previousRenderPitch;
    private float renderPitch;
    /**
     * Stays false until the first client tick, a fire preview or a synced shot snaps the render
     * angles to the real aim.
     */
    private boolean clientRenderInitialised;

    /**
     * Player currently aiming this cannon; kept in step with ACTIVE_AIMING_CANNONS by
     * toggleAiming, stopAiming and validateAimingPlayer.
     */
    private UUID aimingPlayerId;
    /**
     * Assigned in addBehaviours, so it is null until behaviours are registered; the rope methods
     * check for null before using it.
     */
    private RopeStrandHolderBehavior ropeHolder;
    /**
     * UUID of the harpoon projectile from the latest non-explosive shot. validateActiveHarpoon
     * clears it if the entity can no longer be found while no anchor is selected.
     */
    private UUID activeHarpoonId;
    /**
     * Position of the anchor block that the current rope ends at, set through selectRopeAnchor.
     */
    private BlockPos activeAnchorPos;
    /**
     * Kept compacted so that slot 0 is always the chambered harpoon, and every non-empty slot
     * holds a stack of count one.
     */
    private final NonNullList<ItemStack> magazine = NonNullList.withSize(MAGAZINE_CAPACITY, ItemStack.EMPTY);
    /**
     * Count-one copy of the harpoon currently out of the magazine. Lifecycle records are written
     * to it, and recall returns it to the front of the magazine.
     */
    private ItemStack activeHarpoon = ItemStack.EMPTY;
    /**
     * True once a successful hook has been recorded for this deployment; it blocks a second record
     * and is required before jam or fatigue can be scheduled.
     */
    private boolean activeHookCounted;
    /**
     * Cached number of non-empty magazine slots; refreshAmmoCount recomputes it after each change.
     */
    private int ammoCount;
    /**
     * Synced flag for whether slot 0 holds an explosive harpoon. The client reads it directly, and
     * the server recomputes it before writing.
     */
    private boolean chamberedExplosive;
    private long lastFireButtonTime = NO_FIRE_TIME;
    private long lastReleaseButtonTime = NO_FIRE_TIME;
    private long lastFireGameTime = NO_FIRE_TIME;
    /**
     * Incremented once per successful shot and synced, so the client can tell a new shot from a
     * re-sent state and match it against its prediction.
     */
    private int fireSequence;
    /**
     * Client prediction of an unconfirmed shot: the sequence it expects, the tick it predicted,
     * and whether the server has confirmed that sequence.
     */
    private long clientPredictedFireGameTime = NO_FIRE_TIME;
    private int clientPredictedFireSequence = NO_PREDICTED_SEQUENCE;
    private boolean clientPredictionAcknowledged;
    /**
     * Last sampled rear redstone state, kept so that only a rising edge triggers an action.
     */
    private boolean rearRedstonePowered;
    private RopeMotionState ropeMotionState = RopeMotionState.IDLE;
    /**
     * Change in commanded rope length during this tick; a negative value means rope was reeled in.
     */
    private double actualRopeDelta;
    /**
     * A reel operation spans consecutive server ticks of actual reeling in. It ends when the rope
     * pays out, stalls, stops or is removed, and its distance drives the jam and fatigue checks.
     */
    private boolean reelOperationActive;
    private double reelOperationDistance;
    private double lastCompletedReelOperationDistance;
    private long completedReelOperationCount;
    /**
     * Both schedules use -1 for "none". For fatigue, Double.MAX_VALUE means the harpoon is
     * fatigued but will not snap during this operation.
     */
    private double scheduledFatigueFailureDistance = -1.0D;
    /**
     * While set, any request to reel in is refused as BLOCKED; a request of zero or outward speed
     * clears the jam.
     */
    private boolean reelJammed;
    private double scheduledReelJamDistance = -1.0D;
    private long lastJamBlockedSoundTime = NO_FIRE_TIME;
    private long nextFatigueWarningTime = NO_FIRE_TIME;

    /**
     * Finds the cannon a player is aiming at requestedPos, preferring the live block entity in the
     * player's level. If the tracked entry is a different instance at the same position that this
     * player still holds, the claim moves to the live one. Otherwise the tracked entry is returned
     * only if it is still valid and at requestedPos. With no match, the player's entry is dropped,
     * but only if it still points at tracked.
     */
    public static HarpoonCannonBlockEntity resolveAimingCannon(ServerPlayer player, BlockPos requestedPos) {
        UUID playerId = player.getUUID();
        HarpoonCannonBlockEntity tracked = ACTIVE_AIMING_CANNONS.get(playerId);
        BlockEntity liveBlockEntity = player.serverLevel().getBlockEntity(requestedPos);

        if (liveBlockEntity instanceof HarpoonCannonBlockEntity liveCannon) {
            // A tracked cannon at the same position that is not the live instance has been
            // replaced, so its aiming player moves over to the live block entity.
            if (tracked != null && tracked != liveCannon && tracked.aimingPlayerId != null && tracked.aimingPlayerId.equals(playerId)
                    && tracked.getBlockPos().equals(requestedPos)) {
                tracked.aimingPlayerId = null;
                liveCannon.aimingPlayerId = playerId;
                ACTIVE_AIMING_CANNONS.put(playerId, liveCannon);
                tracked = liveCannon;
            }

            if (liveCannon.aimingPlayerId != null && liveCannon.aimingPlayerId.equals(playerId)) {
                ACTIVE_AIMING_CANNONS.put(playerId, liveCannon);
                return liveCannon;
            }
        }

        // Fallback when no live cannon exists at the position: accept the tracked one only if it
        // is not removed, is still aimed by this player and sits at the requested position.
        if (tracked != null && !tracked.isRemoved() && tracked.aimingPlayerId != null && tracked.aimingPlayerId.equals(playerId)
                && tracked.getBlockPos().equals(requestedPos)) {
            return tracked;
        }

        ACTIVE_AIMING_CANNONS.remove(playerId, tracked);
        return null;
    }

    /**
     * Returns the player's tracked cannon only while it is not removed and still names this
     * player; a stale entry is dropped with the two-argument remove.
     */
    public static HarpoonCannonBlockEntity getAimingCannon(ServerPlayer player) {
        HarpoonCannonBlockEntity cannon = ACTIVE_AIMING_CANNONS.get(player.getUUID());

        if (cannon == null) {
            return null;
        }

        if (!cannon.isRemoved() && cannon.aimingPlayerId != null && cannon.aimingPlayerId.equals(player.getUUID())) {
            return cannon;
        }

        ACTIVE_AIMING_CANNONS.remove(player.getUUID(), cannon);
        return null;
    }

    /**
     * Mount type comes from which registered block the state belongs to. A state that is neither
     * the wall nor the ceiling block is handled as a ground mount.
     */
    public boolean isWallMounted() {
        return getBlockState().is(ModBlocks.WALL_HARPOON_CANNON.get());
    }

    public boolean isCeilingMounted() {
        return getBlockState().is(ModBlocks.CEILING_HARPOON_CANNON.get());
    }

    /**
     * Lower pitch bound for the current mount: wall -125, ceiling -90, otherwise -45.
     */
    public float getMinimumPitch() {
        if (isWallMounted()) {
            return WALL_MIN_PITCH;
        }
        if (isCeilingMounted()) {
            return -90.0F;
        }
        return GROUND_MIN_PITCH;
    }

    /**
     * Upper pitch bound for the current mount: wall 125, ceiling 45, otherwise 75.
     */
    public float getMaximumPitch() {
        if (isWallMounted()) {
            return WALL_MAX_PITCH;
        }
        if (isCeilingMounted()) {
            return 45.0F;
        }
        return GROUND_MAX_PITCH;
    }

    public HarpoonCannonBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.HARPOON_CANNON.get(), pos, state);
    }

    /**
     * Registers the rope strand holder after the kinetic behaviours and keeps a reference to it in
     * ropeHolder.
     */
    @Override
    public void addBehaviours(List<BlockEntityBehaviour> behaviours) {
        super.addBehaviours(behaviours);
        behaviours.add(ropeHolder = new RopeStrandHolderBehavior(this));
    }

    @Override
    public RopeStrandHolderBehavior getBehavior() {
        return ropeHolder;
    }

    public RopeStrandHolderBehavior getRopeHolder() {
        return ropeHolder;
    }

    /**
     * Always the centre of the given position, not of this block entity's own position.
     */
    public Vec3 getAttachmentPoint(BlockPos pos, BlockState state) {
        return Vec3.atCenterOf(pos);
    }

    @Override
    public Vec3 getVisualAttachmentPoint(BlockPos pos, BlockState state) {
        return getAttachmentPoint(pos, state);
    }

    /**
     * On the client only render work runs. On the server the order is aim check, harpoon check,
     * winch, then redstone, so a rear pulse that releases the rope acts after this tick's winch
     * step has already run.
     */
    @Override
    public void tick() {
        super.tick();

        if (this.level == null) {
            return;
        }

        if (this.level.isClientSide) {
            // The render bounds depend on whether an anchor or rope is present, so they are
            // refreshed every client tick.
            invalidateRenderBoundingBox();
            tickClientInterpolation();
            return;
        }

        validateAimingPlayer();
        validateActiveHarpoon();
        tickRopeWinch();
        tickRearRedstoneInput();
    }

    /**
     * Samples the signal from the block behind the cannon and acts only on the
     * unpowered-to-powered transition.
     */
    private void tickRearRedstoneInput() {
        if (!(this.level instanceof ServerLevel serverLevel)) {
            return;
        }

        BlockState state = getBlockState();

        // States without a FACING property, or with a vertical facing, have no rear input; the
        // stored flag is reset so a later horizontal state starts from unpowered.
        if (!state.hasProperty(HarpoonCannonBlock.FACING)) {
            this.rearRedstonePowered = false;
            return;
        }

        Direction facing = state.getValue(HarpoonCannonBlock.FACING);

        if (!facing.getAxis().isHorizontal()) {
            this.rearRedstonePowered = false;
            return;
        }

        // The rear is opposite the facing, and the signal is queried at the neighbouring block in
        // that direction.
        Direction rear = facing.getOpposite();
        BlockPos signalSource = this.worldPosition.relative(rear);
        boolean powered = this.level.hasSignal(signalSource, rear);

        // A rising edge triggers one action; a signal held high does nothing further until it
        // drops and rises again.
        if (powered && !this.rearRedstonePowered) {
            handleRearRedstonePulse(serverLevel);
        }

        // setChanged runs only when the stored state actually flips, not on every tick.
        if (powered != this.rearRedstonePowered) {
            this.rearRedstonePowered = powered;
            setChanged();
        }
    }

    /**
     * Runs the same fire-or-release action as a rear redstone pulse, without edge detection, for
     * callers outside this class.
     */
    public void triggerRemoteActionPulse() {
        if (!(this.level instanceof ServerLevel serverLevel)) {
            return;
        }

        handleRearRedstonePulse(serverLevel);
    }

    /**
     * Toggle behaviour: if anything is deployed it animates the release button and recalls it;
     * otherwise it animates the fire button and fires with no player, so the projectile has no
     * owner and no chat messages are sent.
     */
    private void handleRearRedstonePulse(ServerLevel serverLevel) {
        long gameTime = serverLevel.getGameTime();

        if (hasDeployedHarpoonOrRope()) {
            this.lastReleaseButtonTime = gameTime;
            playButtonPressSound(serverLevel, 1.1F);
            releaseActiveHarpoon();
        } else {
            this.lastFireButtonTime = gameTime;
            playButtonPressSound(serverLevel, 0.95F);
            fireAtCurrentAim(null);
        }

        setChanged();
        notifyUpdate();
    }

    /**
     * True if a projectile, an anchor, a fired stack or an owned rope exists, so a rope alone with
     * no harpoon still counts as deployed.
     */
    private boolean hasDeployedHarpoonOrRope() {
        return this.activeHarpoonId != null
                || this.activeAnchorPos != null
                || !this.activeHarpoon.isEmpty()
                || this.ropeHolder != null && this.ropeHolder.ownsRope();
    }

    /**
     * Translates kinetic speed into a change in rope length each server tick and classifies the
     * result. Only contiguous ticks of actual reeling in extend a reel operation; every other
     * outcome ends it, so jam and fatigue distances never add up across pauses.
     */
    private void tickRopeWinch() {
        this.ropeMotionState = RopeMotionState.IDLE;
        this.actualRopeDelta = 0.0D;

        // No rope to drive means any open reel operation is closed out here.
        if (this.level == null || this.level.isClientSide || this.ropeHolder == null || !this.ropeHolder.ownsRope()) {
            finishReelOperation();
            return;
        }

        ServerRopeStrand strand = this.ropeHolder.getOwnedStrand();

        if (strand == null) {
            finishReelOperation();
            return;
        }

        // Negative values reel in and positive values pay out, capped at 0.49 blocks per tick by
        // getRopeMovementSpeed.
        float requestedMovement = getRopeMovementSpeed();

        // A jammed reel refuses inward motion and plays a throttled clank. A stopped or outward
        // request clears the jam and then proceeds normally this same tick.
        if (this.reelJammed) {
            if (requestedMovement < -0.0001F) {
                this.ropeMotionState = RopeMotionState.BLOCKED;
                this.actualRopeDelta = 0.0D;
                playJammedBlockedSound();
                return;
            }

            clearReelJam();
        }

        // A near-zero speed ends the operation, which is how stopping power after reeling records
        // the completed distance.
        if (Math.abs(requestedMovement) < 0.0001F) {
            finishReelOperation();
            return;
        }

        // The actual delta can differ from the request, for example when the stretch guard or the
        // length cap sets the movement to zero.
        this.actualRopeDelta = updateRopeStrandExtension(strand, requestedMovement);

        // Reeling in feeds its distance into the operation, while paying out and stalls both close
        // it.
        if (this.actualRopeDelta < -ROPE_MOTION_EPSILON) {
            this.ropeMotionState = RopeMotionState.REELING_IN;
            continueReelOperation(-this.actualRopeDelta);
        } else if (this.actualRopeDelta > ROPE_MOTION_EPSILON) {
            this.ropeMotionState = RopeMotionState.PAYING_OUT;
            finishReelOperation();
        } else {
            this.ropeMotionState = RopeMotionState.BLOCKED;
            finishReelOperation();
        }
    }

    /**
     * Opens a reel operation on its first positive distance, scheduling fatigue and jam once per
     * operation, then accumulates distance. The jam is checked first and returns early. For
     * example, with a jam scheduled at 1.2 blocks and 0.49 reeled per tick, the total reaches 1.47
     * on the third tick and the jam triggers then.
     */
    private void continueReelOperation(double reeledDistance) {
        if (reeledDistance <= ROPE_MOTION_EPSILON) {
            return;
        }

        if (!this.reelOperationActive) {
            this.reelOperationActive = true;
            this.reelOperationDistance = 0.0D;
            scheduleFatigueFailureForOperation();
            scheduleReelJamForOperation();
        }

        this.reelOperationDistance += reeledDistance;
        playFatigueWarningIfDue();

        if (this.scheduledReelJamDistance >= 0.0D && this.reelOperationDistance >= this.scheduledReelJamDistance) {
            triggerReelJam();
            return;
        }

        if (this.scheduledFatigueFailureDistance >= 0.0D && this.reelOperationDistance >= this.scheduledFatigueFailureDistance) {
            triggerFatigueFailure();
        }
    }

    /**
     * Only a fired harpoon whose hook has been counted can jam. There is a 2 percent roll per
     * operation, and on success the jam point is uniform between 0.75 and 3 blocks.
     */
    private void scheduleReelJamForOperation() {
        this.scheduledReelJamDistance = -1.0D;

        if (this.level == null || this.level.isClientSide || this.activeHarpoon.isEmpty() || !this.activeHookCounted) {
            return;
        }

        if (this.level.random.nextDouble() >= REEL_JAM_CHANCE) {
            return;
        }

        this.scheduledReelJamDistance =
                Mth.lerp(this.level.random.nextDouble(), MIN_REEL_JAM_DISTANCE, MAX_REEL_JAM_DISTANCE);
    }

    /**
     * Applies only to a counted hook on a fatigued harpoon. With the configured critical chance,
     * the snap is placed between 2 and 8 blocks; otherwise MAX_VALUE keeps warnings and the
     * survived-reel record active without a snap. The warning timer is set to now, so the first
     * warning can play on this tick.
     */
    private void scheduleFatigueFailureForOperation() {
        this.scheduledFatigueFailureDistance = -1.0D;

        if (this.level == null || this.level.isClientSide || this.activeHarpoon.isEmpty() || !this.activeHookCounted) {
            return;
        }

        if (!HarpoonLifecycle.isFatigued(this.activeHarpoon)) {
            return;
        }

        this.scheduledFatigueFailureDistance = this.level.random.nextDouble() < HarpoonsServerConfig.CRITICAL_FAILURE_CHANCE.get()
                ? Mth.lerp(this.level.random.nextDouble(), MIN_FATIGUE_FAILURE_DISTANCE, MAX_FATIGUE_FAILURE_DISTANCE)
                : Double.MAX_VALUE;
        this.nextFatigueWarningTime = this.level.getGameTime();
    }

    /**
     * Warnings play while any fatigue schedule exists, including the MAX_VALUE no-snap case, and
     * only while the active harpoon is still fatigued.
     */
    private void playFatigueWarningIfDue() {
        if (!(this.level instanceof ServerLevel serverLevel) || this.scheduledFatigueFailureDistance < 0.0D
                || this.activeHarpoon.isEmpty() || !HarpoonLifecycle.isFatigued(this.activeHarpoon)) {
            return;
        }

        long gameTime = serverLevel.getGameTime();

        // The unset sentinel lets the first warning through immediately; after that, warnings wait
        // until the scheduled tick.
        if (this.nextFatigueWarningTime != NO_FIRE_TIME && gameTime < this.nextFatigueWarningTime) {
            return;
        }

        serverLevel.playSound(
                null,
                this.worldPosition,
                ModSounds.HARPOON_FATIGUE.get(),
                SoundSource.BLOCKS,
                0.55F,
                1.0F
        );

        // The next warning lands a random 28 to 52 ticks later, so repeats are irregular.
        this.nextFatigueWarningTime = gameTime + Mth.nextInt(
                serverLevel.random,
                MIN_FATIGUE_WARNING_INTERVAL_TICKS,
                MAX_FATIGUE_WARNING_INTERVAL_TICKS
        );
    }

    /**
     * With no open operation it only drops the schedules. Otherwise it records the operation's
     * distance and bumps the completed count. If a fatigue schedule was present and a harpoon is
     * still active, the harpoon survived, and that is recorded on its stack. Callers that clear
     * activeHarpoon first skip that record.
     */
    private void finishReelOperation() {
        if (!this.reelOperationActive) {
            this.scheduledFatigueFailureDistance = -1.0D;
            this.scheduledReelJamDistance = -1.0D;
            return;
        }

        this.lastCompletedReelOperationDistance = this.reelOperationDistance;
        this.completedReelOperationCount++;

        if (this.scheduledFatigueFailureDistance >= 0.0D && !this.activeHarpoon.isEmpty() && this.level != null && !this.level.isClientSide) {
            HarpoonLifecycle.recordSurvivedFatiguedReel(this.activeHarpoon, this.level.random);
            setChanged();
        }

        this.reelOperationActive = false;
        this.reelOperationDistance = 0.0D;
        this.scheduledFatigueFailureDistance = -1.0D;
        this.scheduledReelJamDistance = -1.0D;
        this.nextFatigueWarningTime = NO_FIRE_TIME;
    }

    /**
     * Applies one tick of winch motion. Commanded length is the first segment's extension plus one
     * block for each point beyond two; the first segment is kept between 0 and 1 by removing or
     * adding points. Reeling in is refused while physical extension exceeds 1.25 times commanded,
     * for example 12.6 against a commanded 10, and paying out is refused at 128 blocks.
     */
    private double updateRopeStrandExtension(ServerRopeStrand strand, float movementSpeed) {
        final int minimumPointCount = 2;

        double previousCommandedLength = getCommandedRopeLength(strand);
        double desiredLength = previousCommandedLength;
        double currentPhysicalLength = strand.getCurrentExtension();

        if (movementSpeed < 0.0F && currentPhysicalLength > desiredLength * MAX_STRETCH_MULTIPLIER) {
            movementSpeed = 0.0F;
        }

        if (movementSpeed > 0.0F && desiredLength >= MAX_WINCH_LENGTH) {
            movementSpeed = 0.0F;
        }

        if (Math.abs(movementSpeed) < 0.0001F) {
            return 0.0D;
        }

        // Proposed new extension for the first segment, before points are removed or added.
        double extension = strand.getExtension() + movementSpeed;

        // A two-point strand has no points to remove, so its first segment bottoms out at one
        // block.
        if (extension < 1.0D && strand.getPoints().size() == minimumPointCount) {
            extension = 1.0D;
        } else {
            // On longer strands, each removed leading point hands one block back to the first
            // segment. For example, an extension of -0.3 on five points becomes 0.7 on four
            // points.
            while (extension < 0.0D && strand.getPoints().size() > minimumPointCount) {
                strand.removeFirstPoint();
                extension += 1.0D;
            }

            // After removal the strand may be down to two points, and then the one-block floor
            // applies again.
            if (extension < 1.0D && strand.getPoints().size() <= minimumPointCount) {
                extension = 1.0D;
            }

            double segmentLength = 1.0D;

            // Each whole block beyond one adds a new point at the holder's attachment, converted
            // to world space. If the projected total would reach 128, the extension resets to one
            // and no more points are added this tick.
            while (extension > 1.0D) {
                double projectedLength = extension
                        + (Math.max(0, strand.getPoints().size() - minimumPointCount) * segmentLength);

                if (projectedLength >= MAX_WINCH_LENGTH) {
                    extension = 1.0D;
                    break;
                }

                Vector3d newSourcePoint = JOMLConversion.toJOML(
                        Sable.HELPER.projectOutOfSubLevel(this.level, this.ropeHolder.getAttachmentPoint())
                );

                strand.addPoint(newSourcePoint);
                extension -= 1.0D;
            }
        }

        // The result is measured from commanded lengths before and after, not taken from the
        // request, so clamps and resets show up as a smaller or zero delta.
        strand.updateFirstSegmentExtension(extension);
        return getCommandedRopeLength(strand) - previousCommandedLength;
    }

    /**
     * Example: five points with a first segment extension of 0.4 give 0.4 plus three blocks, a
     * commanded length of 3.4.
     */
    private static double getCommandedRopeLength(ServerRopeStrand strand) {
        final double segmentLength = 1.0D;
        final int minimumPointCount = 2;
        return strand.getExtension()
                + (Math.max(0, strand.getPoints().size() - minimumPointCount) * segmentLength);
    }

    /**
     * The kinetic speed is converted to a linear rate and capped at 0.49 blocks per tick in either
     * direction, with the sign choosing reel in or pay out.
     */
    public float getRopeMovementSpeed() {
        return Mth.clamp(convertToLinear(getSpeed()), -0.49F, 0.49F);
    }

    public RopeMotionState getRopeMotionState() {
        return this.ropeMotionState;
    }

    public boolean isPhysicallyReelingIn() {
        return this.ropeMotionState == RopeMotionState.REELING_IN;
    }

    public boolean isPayingOutRope() {
        return this.ropeMotionState == RopeMotionState.PAYING_OUT;
    }

    public boolean isReelBlocked() {
        return this.ropeMotionState == RopeMotionState.BLOCKED;
    }

    public double getActualRopeDelta() {
        return this.actualRopeDelta;
    }

    /**
     * Positive amount reeled in this tick, or zero when the rope paid out or stood still.
     */
    public double getReeledDistanceThisTick() {
        return this.actualRopeDelta < 0.0D ? -this.actualRopeDelta : 0.0D;
    }

    public boolean isReelOperationActive() {
        return this.reelOperationActive;
    }

    public double getCurrentReelOperationDistance() {
        return this.reelOperationDistance;
    }

    public double getLastCompletedReelOperationDistance() {
        return this.lastCompletedReelOperationDistance;
    }

    public long getCompletedReelOperationCount() {
        return this.completedReelOperationCount;
    }

    public boolean isReelJammed() {
        return this.reelJammed;
    }

    /**
     * With an anchor or an owned rope, the bounds grow to 160 blocks around the cannon so the rope
     * still renders when the cannon itself is off screen.
     */
    @Override
    public AABB getRenderBoundingBox() {
        if (this.activeAnchorPos == null && (this.ropeHolder == null || !this.ropeHolder.ownsRope())) {
            return super.getRenderBoundingBox();
        }

        return new AABB(this.worldPosition).inflate(160.0D);
    }

    /**
     * The first client tick snaps the render angles to the aim. After that, each tick closes 42
     * percent of the gap, with yaw taking the short way across the wrap. For example, render 170
     * toward target -170 is a gap of 20, giving 178.4.
     */
    private void tickClientInterpolation() {
        if (!this.clientRenderInitialised) {
            this.renderYaw = this.cannonYaw;
            this.previousRenderYaw = this.cannonYaw;
            this.renderPitch = this.cannonPitch;
            this.previousRenderPitch = this.cannonPitch;
            this.clientRenderInitialised = true;
            return;
        }

        this.previousRenderYaw = this.renderYaw;
        this.previousRenderPitch = this.renderPitch;

        this.renderYaw = Mth.rotLerp(CLIENT_SMOOTHING, this.renderYaw, this.cannonYaw);
        this.renderPitch = Mth.lerp(CLIENT_SMOOTHING, this.renderPitch, this.cannonPitch);
    }

    /**
     * Ends aiming when the player is offline, dead or more than 8 blocks from the cannon's
     * world-space centre. Otherwise it re-puts the player's map entry so it points at this cannon.
     */
    private void validateAimingPlayer() {
        if (this.aimingPlayerId == null) {
            return;
        }

        if (!(this.level instanceof ServerLevel serverLevel)) {
            stopAiming();
            return;
        }

        ServerPlayer player = serverLevel.getServer().getPlayerList().getPlayer(this.aimingPlayerId);

        if (player == null || !player.isAlive() || !isPlayerInRange(player)) {
            stopAiming();
            return;
        }

        ACTIVE_AIMING_CANNONS.put(this.aimingPlayerId, this);
    }

    /**
     * Only checked while the harpoon is in flight. Once an anchor is selected, the projectile
     * entity may vanish without clearing the deployment. If the projectile cannot be found, the
     * fired stack is dropped from tracking and nothing is returned to the magazine.
     */
    private void validateActiveHarpoon() {
        if (this.activeHarpoonId == null || !(this.level instanceof ServerLevel serverLevel)) {
            return;
        }

        if (this.activeAnchorPos != null) {
            return;
        }

        if (!(serverLevel.getEntity(this.activeHarpoonId) instanceof HarpoonProjectileEntity)) {
            this.activeHarpoonId = null;
            this.activeHarpoon = ItemStack.EMPTY;
            this.activeHookCounted = false;
            setChanged();
            notifyUpdate();
        }
    }

    /**
     * Returns whether the player is now aiming. The same player toggles off, and a cannon held by
     * another player refuses. A successful claim stops aiming on any other cannon this player
     * held, since the map keeps one cannon per player.
     */
    public boolean toggleAiming(ServerPlayer player) {
        UUID playerId = player.getUUID();

        if (this.aimingPlayerId != null && this.aimingPlayerId.equals(playerId)) {
            stopAiming();
            return false;
        }

        if (this.aimingPlayerId != null) {
            return false;
        }

        // put returns the player's previous cannon, which is released unless it is this one.
        HarpoonCannonBlockEntity previous = ACTIVE_AIMING_CANNONS.put(playerId, this);

        if (previous != null && previous != this) {
            previous.stopAiming();
        }

        this.aimingPlayerId = playerId;

        setChanged();
        return true;
    }

    public void stopAimingFromPlayer(ServerPlayer player) {
        if (this.aimingPlayerId != null && this.aimingPlayerId.equals(player.getUUID())) {
            stopAiming();
        }
    }

    /**
     * Applies the final aim and releases control, but only for the player who holds it and is
     * still in range.
     */
    public void finishAimingFromPlayer(ServerPlayer player, float yaw, float pitch) {
        if (!canPlayerControl(player)) {
            return;
        }

        setAim(yaw, pitch);
        stopAiming();
    }

    /**
     * Uses the two-argument remove so a newer claim by the same player on another cannon stays in
     * the map.
     */
    public void stopAiming() {
        UUID previousPlayerId = this.aimingPlayerId;
        this.aimingPlayerId = null;

        if (previousPlayerId != null) {
            ACTIVE_AIMING_CANNONS.remove(previousPlayerId, this);
        }

        setChanged();
    }

    public void updateAimFromPlayerPacket(ServerPlayer player, float yaw, float pitch) {
        if (!canPlayerControl(player)) {
            return;
        }

        setAim(yaw, pitch);
    }

    /**
     * Records the press time for the button animation even when nothing is fired, for example on
     * cooldown or when empty. With anything deployed the press recalls it; otherwise it fires with
     * this player as owner.
     */
    public void pressFireButton(ServerPlayer player) {
        if (!(this.level instanceof ServerLevel serverLevel)) {
            return;
        }

        this.lastFireButtonTime = serverLevel.getGameTime();
        playButtonPressSound(serverLevel, 0.95F);

        if (hasDeployedHarpoonOrRope()) {
            boolean recalled = releaseActiveHarpoon();
            player.displayClientMessage(Component.literal(recalled ? "Harpoon recalled" : "No active harpoon"), true);
        } else {
            fireAtCurrentAim(player);
        }

        setChanged();
        notifyUpdate();
    }
    /**
     * Animates the release button and ejects a harpoon, reporting the remaining magazine count
     * after the eject.
     */
    public void pressEjectButton(ServerPlayer player) {
        if (!(this.level instanceof ServerLevel serverLevel)) {
            return;
        }

        this.lastReleaseButtonTime = serverLevel.getGameTime();
        playButtonPressSound(serverLevel, 1.10F);

        ItemStack ejected = ejectCurrentHarpoon();

        player.displayClientMessage(
                Component.literal(
                        ejected.isEmpty()
                                ? "No harpoon to eject"
                                : "Harpoon ejected - " + this.ammoCount + "/" + MAGAZINE_CAPACITY
                ),
                true
        );

        setChanged();
        notifyUpdate();
    }

    private void playButtonPressSound(ServerLevel serverLevel, float pitch) {
        serverLevel.playSound(
                null,
                this.worldPosition,
                SoundEvents.STONE_BUTTON_CLICK_ON,
                SoundSource.BLOCKS,
                0.65F,
                pitch
        );
    }

    /**
     * Checks cooldown and ammo first, then spawns from a copy of the chambered harpoon and only
     * afterwards removes it from the magazine. A spawn the level rejects therefore uses up
     * nothing, and an empty take discards the already-spawned projectile.
     */
    private void fireAtCurrentAim(ServerPlayer player) {
        if (!(this.level instanceof ServerLevel serverLevel)) {
            return;
        }

        long gameTime = serverLevel.getGameTime();

        // Example: after a shot at tick 100, a call at 105 gives 5, under 10, and returns; a call
        // at 110 goes through. The unset sentinel always passes.
        if (gameTime - this.lastFireGameTime < FIRE_COOLDOWN_TICKS) {
            return;
        }

        if (!hasAmmo()) {
            if (player != null) {
                player.displayClientMessage(Component.literal("Harpoon cannon is empty"), true);
            }

            return;
        }

        ItemStack chamberedPreview = peekChamberedHarpoon();
        HarpoonProjectileEntity spawned = spawnHarpoon(serverLevel, player, chamberedPreview);

        if (spawned == null) {
            return;
        }

        ItemStack firedHarpoon = takeChamberedHarpoon();

        if (firedHarpoon.isEmpty()) {
            spawned.discard();
            return;
        }

        // Explosive shots are not tracked: both the stack and the UUID stay empty, so the cannon
        // does not count as deployed and can fire again after the cooldown.
        boolean explosiveShot = firedHarpoon.is(ModItems.EXPLOSIVE_HARPOON.get());

        // Every per-deployment flag and schedule is reset so nothing from the previous harpoon
        // carries over to this one.
        this.activeHarpoon = explosiveShot ? ItemStack.EMPTY : firedHarpoon;
        this.activeHookCounted = false;
        this.scheduledFatigueFailureDistance = -1.0D;
        this.scheduledReelJamDistance = -1.0D;
        this.reelJammed = false;
        this.lastJamBlockedSoundTime = NO_FIRE_TIME;
        this.nextFatigueWarningTime = NO_FIRE_TIME;
        this.activeHarpoonId = explosiveShot ? null : spawned.getUUID();
        this.lastFireGameTime = gameTime;
        // The new sequence number is synced to clients, where read matches it against any
        // predicted shot.
        this.fireSequence++;

        serverLevel.playSound(
                null,
                this.worldPosition,
                SoundEvents.CROSSBOW_SHOOT,
                SoundSource.BLOCKS,
                1.25F,
                0.55F
        );

        serverLevel.playSound(
                null,
                this.worldPosition,
                ModSounds.HARPOON_SHOOT.get(),
                SoundSource.BLOCKS,
                1.0F,
                1.0F
        );

        spawnMuzzleParticles(serverLevel);

        // Only player-fired shots report the remaining count; redstone and remote shots stay
        // silent.
        if (player != null) {
            player.displayClientMessage(
                    Component.literal("Harpoons: " + this.ammoCount + "/" + MAGAZINE_CAPACITY),
                    true
            );
        }

        setChanged();
        notifyUpdate();
    }

    /**
     * With nothing deployed, it drops the chambered harpoon as an item above the cannon. With a
     * deployment, it drops the fired stack where the harpoon is, tears down rope, anchor and
     * projectile, and does not return the harpoon to the magazine. A deployment with no tracked
     * stack, such as a rope alone, returns empty and changes nothing.
     */
    public ItemStack ejectCurrentHarpoon() {
        if (!(this.level instanceof ServerLevel serverLevel)) {
            return ItemStack.EMPTY;
        }

        if (!hasDeployedHarpoonOrRope()) {
            ItemStack chambered = takeChamberedHarpoon();

            if (chambered.isEmpty()) {
                return ItemStack.EMPTY;
            }

            spawnEjectedHarpoonItem(serverLevel, getGlobalCannonDropPosition(), chambered);

            serverLevel.playSound(
                    null,
                    this.worldPosition,
                    SoundEvents.IRON_TRAPDOOR_OPEN,
                    SoundSource.BLOCKS,
                    0.82F,
                    1.18F
            );

            setChanged();
            notifyUpdate();

            return chambered;
        }

        ItemStack deployed = this.activeHarpoon.isEmpty()
                ? ItemStack.EMPTY
                : this.activeHarpoon.copyWithCount(1);

        if (deployed.isEmpty()) {
            return ItemStack.EMPTY;
        }

        UUID deployedHarpoonId = this.activeHarpoonId;
        BlockPos selectedAnchorPos = this.activeAnchorPos;
        Vec3 dropPosition = getGlobalCannonDropPosition();

        // A projectile still in flight supplies the drop position and is detached from the cannon
        // before being discarded.
        if (deployedHarpoonId != null
                && serverLevel.getEntity(deployedHarpoonId) instanceof HarpoonProjectileEntity harpoon) {
            dropPosition = harpoon.position();
            harpoon.clearSourceCannon();
            harpoon.discard();
        } else if (selectedAnchorPos != null) {
            Vec3 localDrop = Vec3.atCenterOf(selectedAnchorPos);
            BlockEntity targetBlockEntity = this.level.getBlockEntity(selectedAnchorPos);

            if (targetBlockEntity instanceof HarpoonAnchorBlockEntity anchor && anchor.hasImpactAttachmentData()) {
                localDrop = anchor.getImpactAttachmentPoint();
            }

            dropPosition = Sable.HELPER.projectOutOfSubLevel(this.level, localDrop);
        }

        // activeHarpoon is cleared before finishReelOperation, so an ejected fatigued harpoon gets
        // no survived-reel record.
        this.activeHarpoonId = null;
        this.activeAnchorPos = null;
        this.activeHarpoon = ItemStack.EMPTY;
        this.activeHookCounted = false;
        finishReelOperation();
        this.scheduledFatigueFailureDistance = -1.0D;
        this.scheduledReelJamDistance = -1.0D;
        this.reelJammed = false;
        this.lastJamBlockedSoundTime = NO_FIRE_TIME;
        this.nextFatigueWarningTime = NO_FIRE_TIME;

        removeOwnedRopeWithoutDrop();

        // The anchor block is removed only if that position still holds an anchor block.
        if (selectedAnchorPos != null
                && this.level.getBlockState(selectedAnchorPos).is(ModBlocks.HARPOON_ANCHOR.get())) {
            this.level.removeBlock(selectedAnchorPos, false);
        }

        spawnEjectedHarpoonItem(serverLevel, dropPosition, deployed);

        serverLevel.playSound(
                null,
                this.worldPosition,
                SoundEvents.IRON_TRAPDOOR_OPEN,
                SoundSource.BLOCKS,
                0.82F,
                1.18F
        );

        setChanged();
        notifyUpdate();

        return deployed;
    }

    /**
     * Drop point 0.35 blocks above the cannon centre, converted to world space.
     */
    private Vec3 getGlobalCannonDropPosition() {
        return Sable.HELPER.projectOutOfSubLevel(
                this.level,
                Vec3.atCenterOf(this.worldPosition).add(0.0D, 0.35D, 0.0D)
        );
    }

    /**
     * Spawns one item with a small upward velocity of 0.08.
     */
    private static void spawnEjectedHarpoonItem(ServerLevel serverLevel, Vec3 position, ItemStack stack) {
        ItemEntity item = new ItemEntity(
                serverLevel,
                position.x,
                position.y,
                position.z,
                stack.copyWithCount(1)
        );

        item.setDeltaMovement(0.0D, 0.08D, 0.0D);
        serverLevel.addFreshEntity(item);
    }

    /**
     * Recalls the deployment: removes the rope, the anchor block and any projectile, then puts the
     * fired stack back at the front of the magazine. finishReelOperation runs while the stack is
     * still set, so a fatigued harpoon reeled home is recorded as having survived. Returns false
     * only when nothing was deployed or the level is not a server.
     */
    public boolean releaseActiveHarpoon() {
        if (!(this.level instanceof ServerLevel serverLevel)) {
            return false;
        }

        UUID deployedHarpoonId = this.activeHarpoonId;
        BlockPos selectedAnchorPos = this.activeAnchorPos;
        boolean hadDeployedHarpoon = deployedHarpoonId != null
                || selectedAnchorPos != null
                || !this.activeHarpoon.isEmpty()
                || this.ropeHolder != null && this.ropeHolder.ownsRope();

        if (!hadDeployedHarpoon) {
            return false;
        }

        this.activeHarpoonId = null;
        this.activeAnchorPos = null;
        finishReelOperation();

        removeOwnedRopeWithoutDrop();

        if (selectedAnchorPos != null
                && this.level.getBlockState(selectedAnchorPos).is(ModBlocks.HARPOON_ANCHOR.get())) {
            this.level.removeBlock(selectedAnchorPos, false);
        }

        if (deployedHarpoonId != null && serverLevel.getEntity(deployedHarpoonId) instanceof HarpoonProjectileEntity harpoon) {
            harpoon.clearSourceCannon();
            harpoon.discard();
        }

        // If the magazine is full, the returned harpoon pops out at the cannon instead.
        returnActiveHarpoonToMagazine();

        setChanged();
        notifyUpdate();

        return true;
    }

    /**
     * Selecting a different anchor removes the previous anchor block, after the new position is
     * stored and synced. The immutable copy keeps later changes to a mutable position from moving
     * the stored anchor.
     */
    public void selectRopeAnchor(BlockPos anchorPos) {
        if (this.level == null || this.level.isClientSide) {
            return;
        }

        BlockPos newAnchorPos = anchorPos.immutable();
        BlockPos previousAnchorPos = this.activeAnchorPos;

        this.activeAnchorPos = newAnchorPos;

        setChanged();
        notifyUpdate();

        if (previousAnchorPos != null
                && !previousAnchorPos.equals(newAnchorPos)
                && this.level.getBlockState(previousAnchorPos).is(ModBlocks.HARPOON_ANCHOR.get())) {
            this.level.removeBlock(previousAnchorPos, false);
        }
    }

    public boolean isSelectedRopeAnchor(BlockPos anchorPos) {
        return this.activeAnchorPos != null && this.activeAnchorPos.equals(anchorPos);
    }

    public BlockPos getActiveAnchorPos() {
        return this.activeAnchorPos;
    }

    /**
     * Forgets the anchor only when it matches, leaving the block itself alone.
     */
    public void clearSelectedRopeAnchor(BlockPos anchorPos) {
        if (this.activeAnchorPos != null && this.activeAnchorPos.equals(anchorPos)) {
            this.activeAnchorPos = null;
            setChanged();
            notifyUpdate();
        }
    }

    /**
     * Requires an anchored, tracked harpoon with an owned rope; otherwise it only drops the
     * schedule. It closes the operation like finishReelOperation, recording distance and count but
     * not the survived-fatigue record, then sets the jam and notifies players nearby.
     */
    private void triggerReelJam() {
        if (!(this.level instanceof ServerLevel serverLevel)
                || this.activeHarpoon.isEmpty()
                || this.activeAnchorPos == null
                || this.ropeHolder == null
                || !this.ropeHolder.ownsRope()) {
            this.scheduledReelJamDistance = -1.0D;
            return;
        }

        this.lastCompletedReelOperationDistance = this.reelOperationDistance;
        this.completedReelOperationCount++;
        this.reelOperationActive = false;
        this.reelOperationDistance = 0.0D;
        this.scheduledFatigueFailureDistance = -1.0D;
        this.scheduledReelJamDistance = -1.0D;
        this.reelJammed = true;

        serverLevel.playSound(
                null,
                this.worldPosition,
                SoundEvents.IRON_TRAPDOOR_CLOSE,
                SoundSource.BLOCKS,
                1.15F,
                0.58F
        );

        serverLevel.playSound(
                null,
                this.worldPosition,
                SoundEvents.ANVIL_LAND,
                SoundSource.BLOCKS,
                0.38F,
                1.45F
        );

        Vec3 cannonCenter = Vec3.atCenterOf(this.worldPosition);

        serverLevel.sendParticles(
                ParticleTypes.SMOKE,
                cannonCenter.x,
                cannonCenter.y + 0.35D,
                cannonCenter.z,
                10,
                0.18D,
                0.12D,
                0.18D,
                0.025D
        );

        serverLevel.sendParticles(
                ParticleTypes.ELECTRIC_SPARK,
                cannonCenter.x,
                cannonCenter.y + 0.35D,
                cannonCenter.z,
                7,
                0.15D,
                0.10D,
                0.15D,
                0.05D
        );

        displayJamMessage(Component.literal("Harpoon reel jammed - stop or reverse power"));
        // Starting the blocked-clank timer here keeps the first repeat clank at least 12 ticks
        // after the jam sounds.
        this.lastJamBlockedSoundTime = serverLevel.getGameTime();

        setChanged();
        notifyUpdate();
    }

    /**
     * Releases the jam, plays the release sound and tells nearby players; called when power stops
     * or reverses.
     */
    private void clearReelJam() {
        if (!this.reelJammed) {
            return;
        }

        this.reelJammed = false;
        this.scheduledReelJamDistance = -1.0D;
        this.lastJamBlockedSoundTime = NO_FIRE_TIME;
        this.nextFatigueWarningTime = NO_FIRE_TIME;

        if (this.level instanceof ServerLevel serverLevel) {
            serverLevel.playSound(
                    null,
                    this.worldPosition,
                    SoundEvents.IRON_TRAPDOOR_OPEN,
                    SoundSource.BLOCKS,
                    0.72F,
                    1.18F
            );

            displayJamMessage(Component.literal("Harpoon reel cleared"));
        }

        setChanged();
        notifyUpdate();
    }

    /**
     * Rate limits the clank to once every 12 ticks while a jammed reel is still driven inward.
     */
    private void playJammedBlockedSound() {
        if (!(this.level instanceof ServerLevel serverLevel)) {
            return;
        }

        long gameTime = serverLevel.getGameTime();

        if (gameTime - this.lastJamBlockedSoundTime < JAM_BLOCKED_SOUND_INTERVAL_TICKS) {
            return;
        }

        this.lastJamBlockedSoundTime = gameTime;

        serverLevel.playSound(
                null,
                this.worldPosition,
                SoundEvents.IRON_TRAPDOOR_CLOSE,
                SoundSource.BLOCKS,
                0.36F,
                0.82F
        );
    }

    /**
     * Sends an action-bar message to every player in this level within 16 blocks of the cannon's
     * world-space centre.
     */
    private void displayJamMessage(Component message) {
        if (!(this.level instanceof ServerLevel serverLevel)) {
            return;
        }

        Vec3 globalCannonCenter = Sable.HELPER.projectOutOfSubLevel(
                this.level,
                Vec3.atCenterOf(this.worldPosition)
        );

        for (ServerPlayer player : serverLevel.players()) {
            if (player.position().distanceToSqr(globalCannonCenter) > JAM_MESSAGE_RANGE_SQR) {
                continue;
            }

            player.displayClientMessage(message, true);
        }
    }

    /**
     * The harpoon snaps: it drops as an item at the anchor's impact point or centre, the rope and
     * anchor block are removed, and every deployment field is cleared without returning anything
     * to the magazine. The open reel operation ends without recording its distance or count.
     */
    private void triggerFatigueFailure() {
        if (!(this.level instanceof ServerLevel serverLevel)
                || this.activeHarpoon.isEmpty()
                || this.activeAnchorPos == null) {
            this.scheduledFatigueFailureDistance = -1.0D;
            return;
        }

        BlockPos failedAnchorPos = this.activeAnchorPos;
        ItemStack failedHarpoon = this.activeHarpoon.copyWithCount(1);
        Vec3 dropPosition = Vec3.atCenterOf(failedAnchorPos);
        BlockEntity targetBlockEntity = this.level.getBlockEntity(failedAnchorPos);

        if (targetBlockEntity instanceof HarpoonAnchorBlockEntity anchor && anchor.hasImpactAttachmentData()) {
            dropPosition = anchor.getImpactAttachmentPoint();
        }

        dropPosition = Sable.HELPER.projectOutOfSubLevel(this.level, dropPosition);

        this.activeAnchorPos = null;
        this.activeHarpoonId = null;
        this.activeHarpoon = ItemStack.EMPTY;
        this.activeHookCounted = false;
        this.reelOperationActive = false;
        this.reelOperationDistance = 0.0D;
        this.scheduledFatigueFailureDistance = -1.0D;
        this.scheduledReelJamDistance = -1.0D;
        this.reelJammed = false;
        this.lastJamBlockedSoundTime = NO_FIRE_TIME;
        this.nextFatigueWarningTime = NO_FIRE_TIME;

        removeOwnedRopeWithoutDrop();

        if (this.level.getBlockState(failedAnchorPos).is(ModBlocks.HARPOON_ANCHOR.get())) {
            this.level.removeBlock(failedAnchorPos, false);
        }

        ItemEntity item = new ItemEntity(serverLevel, dropPosition.x, dropPosition.y, dropPosition.z, failedHarpoon);
        serverLevel.addFreshEntity(item);

        serverLevel.playSound(
                null,
                this.worldPosition,
                ModSounds.HARPOON_SNAP.get(),
                SoundSource.BLOCKS,
                1.15F,
                1.0F
        );

        serverLevel.sendParticles(
                ParticleTypes.CRIT,
                dropPosition.x,
                dropPosition.y,
                dropPosition.z,
                12,
                0.18D,
                0.18D,
                0.18D,
                0.08D
        );

        setChanged();
        notifyUpdate();
    }

    /**
     * Detaches the rope from the holder at the END attachment, refreshes the strand's pose if
     * active, removes it from the physics system and the level's rope manager, then detaches it
     * from this cannon. No rope item is dropped.
     */
    private void removeOwnedRopeWithoutDrop() {
        if (!(this.level instanceof ServerLevel serverLevel) || this.ropeHolder == null || !this.ropeHolder.ownsRope()) {
            return;
        }

        ServerRopeStrand strand = this.ropeHolder.getOwnedStrand();

        if (strand == null) {
            return;
        }

        RopeAttachment targetAttachment = strand.getAttachment(RopeAttachmentPoint.END);

        if (targetAttachment != null) {
            BlockEntity targetBlockEntity = serverLevel.getBlockEntity(targetAttachment.blockAttachment());

            if (targetBlockEntity instanceof SmartBlockEntity smartTarget) {
                RopeStrandHolderBehavior targetHolder =
                        smartTarget.getBehaviour(RopeStrandHolderBehavior.TYPE);

                if (targetHolder != null) {
                    targetHolder.detachRope();
                    smartTarget.notifyUpdate();
                }
            }
        }

        if (strand.isActive()) {
            strand.updatePose();
        }

        this.ropeHolder.getPhysicsSystem().removeObject(strand);
        ServerLevelRopeManager.getOrCreate(serverLevel).removeStrand(strand.getUUID());

        this.ropeHolder.detachRope();
        notifyUpdate();
    }

    /**
     * Reacts only to the currently selected anchor. A projectile that still exists is made
     * retrievable. Otherwise an item drops at the impact point, falling back to a new plain
     * harpoon if no stack was tracked. finishReelOperation runs before the stack is cleared, so a
     * fatigued harpoon can still get its survived-reel record.
     */
    public void onRopeAnchorDetached(BlockPos anchorPos) {
        if (this.activeAnchorPos == null || !this.activeAnchorPos.equals(anchorPos)) {
            return;
        }

        boolean recoveredProjectileEntity = false;

        if (this.activeHarpoonId != null
                && this.level instanceof ServerLevel serverLevel
                && serverLevel.getEntity(this.activeHarpoonId) instanceof HarpoonProjectileEntity harpoon) {
            harpoon.makeRetrievable();
            recoveredProjectileEntity = true;
        }

        if (!recoveredProjectileEntity && this.level instanceof ServerLevel serverLevel) {
            BlockEntity targetBlockEntity = this.level.getBlockEntity(anchorPos);
            Vec3 dropPosition = Vec3.atCenterOf(anchorPos);

            if (targetBlockEntity instanceof HarpoonAnchorBlockEntity anchor && anchor.hasImpactAttachmentData()) {
                dropPosition = anchor.getImpactAttachmentPoint();
            }

            dropPosition = Sable.HELPER.projectOutOfSubLevel(this.level, dropPosition);

            ItemEntity item = new ItemEntity(serverLevel, dropPosition.x, dropPosition.y, dropPosition.z,
                    this.activeHarpoon.isEmpty() ? new ItemStack(ModItems.HARPOON.get()) : this.activeHarpoon.copyWithCount(1));

            serverLevel.addFreshEntity(item);
        }

        finishReelOperation();
        this.activeAnchorPos = null;
        this.activeHarpoonId = null;
        this.activeHarpoon = ItemStack.EMPTY;
        this.activeHookCounted = false;
        this.scheduledFatigueFailureDistance = -1.0D;
        this.scheduledReelJamDistance = -1.0D;
        this.reelJammed = false;
        this.lastJamBlockedSoundTime = NO_FIRE_TIME;
        this.nextFatigueWarningTime = NO_FIRE_TIME;

        setChanged();
        notifyUpdate();
    }

    /**
     * Unlike hasDeployedHarpoonOrRope, an owned rope on its own does not count here.
     */
    public boolean hasActiveHarpoon() {
        return this.activeHarpoonId != null || this.activeAnchorPos != null || !this.activeHarpoon.isEmpty();
    }

    public float getFireButtonPress(float partialTick) {
        return getButtonPress(this.lastFireButtonTime, partialTick);
    }

    public float getReleaseButtonPress(float partialTick) {
        return getButtonPress(this.lastReleaseButtonTime, partialTick);
    }

    /**
     * Animation value from 0 up to 1 and back over six ticks. Example: 1.5 ticks after the press
     * gives smoothStep(0.5) = 0.5, 3 ticks gives 1, and 4.5 ticks gives 1 - 0.5 = 0.5.
     */
    private float getButtonPress(long pressTime, float partialTick) {
        if (this.level == null || pressTime == NO_FIRE_TIME) {
            return 0.0F;
        }

        float elapsed = this.level.getGameTime() + partialTick - pressTime;

        if (elapsed < 0.0F || elapsed >= BUTTON_PRESS_TICKS) {
            return 0.0F;
        }

        float halfway = BUTTON_PRESS_TICKS / 2.0F;

        if (elapsed <= halfway) {
            return smoothStep(elapsed / halfway);
        }

        return 1.0F - smoothStep((elapsed - halfway) / halfway);
    }

    /**
     * Releasing first puts any tracked harpoon back at slot 0, so it can be fired again at once.
     * The fire cooldown still applies, because release does not touch lastFireGameTime.
     */
    public void fireFromPlayer(ServerPlayer player, float requestedYaw, float requestedPitch) {
        if (!canPlayerControl(player)) {
            return;
        }

        setAim(requestedYaw, requestedPitch);
        releaseActiveHarpoon();
        fireAtCurrentAim(player);

        setChanged();
        notifyUpdate();
    }

    /**
     * All particles come from 0.22 blocks ahead of the muzzle along the aim.
     */
    private void spawnMuzzleParticles(ServerLevel serverLevel) {
        Vec3 direction = getWorldAimDirection().normalize();
        Vec3 muzzlePosition = getMuzzlePosition().add(direction.scale(0.22D));

        serverLevel.sendParticles(
                ParticleTypes.POOF,
                muzzlePosition.x,
                muzzlePosition.y,
                muzzlePosition.z,
                9,
                0.10D,
                0.10D,
                0.10D,
                0.035D
        );

        serverLevel.sendParticles(
                ParticleTypes.SMOKE,
                muzzlePosition.x,
                muzzlePosition.y,
                muzzlePosition.z,
                12,
                0.12D,
                0.12D,
                0.12D,
                0.025D
        );

        serverLevel.sendParticles(
                ParticleTypes.ELECTRIC_SPARK,
                muzzlePosition.x,
                muzzlePosition.y,
                muzzlePosition.z,
                5,
                0.08D,
                0.08D,
                0.08D,
                0.045D
        );

        // With a count of zero, sendParticles treats the three offsets as a velocity scaled by the
        // last argument. Each cloud moves along the aim at 0.16 to 0.26 per tick, with up to 0.035
        // of random sideways spread per axis.
        for (int index = 0; index < 7; index++) {
            double spreadX = (serverLevel.random.nextDouble() - 0.5D) * 0.07D;
            double spreadY = (serverLevel.random.nextDouble() - 0.5D) * 0.07D;
            double spreadZ = (serverLevel.random.nextDouble() - 0.5D) * 0.07D;
            double speed = 0.16D + serverLevel.random.nextDouble() * 0.10D;

            serverLevel.sendParticles(
                    ParticleTypes.CLOUD,
                    muzzlePosition.x,
                    muzzlePosition.y,
                    muzzlePosition.z,
                    0,
                    direction.x * speed + spreadX,
                    direction.y * speed + spreadY,
                    direction.z * speed + spreadZ,
                    1.0D
            );
        }
    }

    /**
     * Finds the roll angle around the flight direction that lines the projectile's default up,
     * from the shortest rotation of +Z onto the direction, with the cannon's local up. Both ups
     * are projected onto the plane at right angles to the direction, and the signed angle comes
     * from atan2 of the triple product and the dot product. Degenerate cases return 0. Example: a
     * ground cannon facing north with zero aim flies along -Z with both ups at +Y, giving 0.
     */
    private float getHarpoonLaunchRollDegrees(Vec3 launchDirection) {
        if (launchDirection.lengthSqr() <= 1.0E-8D) {
            return 0.0F;
        }

        Vec3 direction = launchDirection.normalize();
        Vec3 desiredUp = transformCannonLocalVector(new Vec3(0.0D, 1.0D, 0.0D));
        desiredUp = desiredUp.subtract(direction.scale(desiredUp.dot(direction)));

        if (desiredUp.lengthSqr() <= 1.0E-8D) {
            return 0.0F;
        }

        desiredUp = desiredUp.normalize();

        Quaternionf flightRotation = new Quaternionf().rotationTo(
                0.0F,
                0.0F,
                1.0F,
                (float) direction.x,
                (float) direction.y,
                (float) direction.z
        );

        Vector3f defaultUpVector = new Vector3f(0.0F, 1.0F, 0.0F);
        flightRotation.transform(defaultUpVector);

        Vec3 defaultUp = new Vec3(defaultUpVector.x, defaultUpVector.y, defaultUpVector.z);
        defaultUp = defaultUp.subtract(direction.scale(defaultUp.dot(direction)));

        if (defaultUp.lengthSqr() <= 1.0E-8D) {
            return 0.0F;
        }

        defaultUp = defaultUp.normalize();

        // Clamping keeps rounding from pushing the cosine past plus or minus one.
        double cosine = Math.max(-1.0D, Math.min(1.0D, defaultUp.dot(desiredUp)));
        double signedSine = direction.dot(defaultUp.cross(desiredUp));

        return (float) Math.toDegrees(Math.atan2(signedSine, cosine));
    }

    /**
     * Builds the projectile at the muzzle along the aim and marks it explosive from the ammunition
     * stack. Returns null if the level does not add it.
     */
    private HarpoonProjectileEntity spawnHarpoon(ServerLevel serverLevel, ServerPlayer player, ItemStack ammunition) {
        Vec3 direction = getWorldAimDirection();
        Vec3 muzzlePosition = getMuzzlePosition();

        HarpoonProjectileEntity harpoon = new HarpoonProjectileEntity(ModEntityTypes.HARPOON_PROJECTILE.get(), serverLevel);

        if (player != null) {
            harpoon.setOwner(player);
        }

        harpoon.setSourceCannon(this.worldPosition);
        harpoon.setExplosive(ammunition.is(ModItems.EXPLOSIVE_HARPOON.get()));
        harpoon.setLaunchRollDegrees(getHarpoonLaunchRollDegrees(direction));
        harpoon.setBaseDamage(HarpoonsServerConfig.HARPOON_DAMAGE.get());
        harpoon.setCritArrow(false);
        harpoon.setPos(muzzlePosition.x, muzzlePosition.y, muzzlePosition.z);
        // Zero inaccuracy, so the shot follows the aim direction exactly, at the configured launch
        // power.
        harpoon.shoot(
                direction.x,
                direction.y,
                direction.z,
                HarpoonsServerConfig.MOUNTED_CANNON_POWER.get().floatValue(),
                0.0F
        );

        return serverLevel.addFreshEntity(harpoon) ? harpoon : null;
    }

    public int getAmmoCount() {
        return this.ammoCount;
    }

    public int getMagazineCapacity() {
        return MAGAZINE_CAPACITY;
    }

    public boolean hasAmmo() {
        return this.ammoCount > 0;
    }

    /**
     * Accepts only regular or explosive harpoons and takes as many as free slots, the requested
     * amount and the stack count all allow. Example: 13 loaded, 5 requested, a stack of 4 gives
     * min(3, 4) = 3. sourceStack is never shrunk; the caller removes the returned number.
     */
    public int addAmmo(ItemStack sourceStack, int requestedAmount) {
        boolean regularHarpoon = sourceStack.is(ModItems.HARPOON.get());
        boolean explosiveHarpoon = sourceStack.is(ModItems.EXPLOSIVE_HARPOON.get());

        if (sourceStack.isEmpty() || (!regularHarpoon && !explosiveHarpoon) || requestedAmount <= 0) {
            return 0;
        }

        int accepted = Math.min(MAGAZINE_CAPACITY - this.ammoCount, Math.min(requestedAmount, sourceStack.getCount()));

        if (accepted <= 0) {
            return 0;
        }

        // A fresh random source covers the case where the block entity has no level yet.
        RandomSource random = this.level != null ? this.level.random : RandomSource.create();
        int inserted = 0;

        for (int index = 0; index < accepted; index++) {
            ItemStack individual = sourceStack.copyWithCount(1);

            // Only regular harpoons get lifecycle data; explosive ones are stored as they are.
            if (regularHarpoon) {
                HarpoonLifecycle.ensureInitialized(individual, random);
            }

            if (!insertAtEnd(individual)) {
                break;
            }

            inserted++;
        }

        compactMagazine();
        refreshAmmoCount();

        if (inserted > 0) {
            setChanged();
            notifyUpdate();
        }

        return inserted;
    }

    /**
     * Loads plain harpoons generated on the spot, each given fresh lifecycle data.
     */
    public int addAmmo(int requestedAmount) {
        if (requestedAmount <= 0) {
            return 0;
        }

        ItemStack generated = new ItemStack(ModItems.HARPOON.get(), requestedAmount);
        return addAmmo(generated, requestedAmount);
    }

    public ItemStack removeOneLoadedHarpoon() {
        ItemStack removed = takeChamberedHarpoon();

        if (removed.isEmpty()) {
            return ItemStack.EMPTY;
        }

        setChanged();
        notifyUpdate();
        return removed;
    }

    /**
     * Empties every slot and returns count-one copies in slot order; the returned list's size is
     * the number removed.
     */
    public List<ItemStack> removeAllAmmoStacks() {
        List<ItemStack> removed = new ArrayList<>();

        for (int slot = 0; slot < this.magazine.size(); slot++) {
            ItemStack stack = this.magazine.get(slot);

            if (!stack.isEmpty()) {
                removed.add(stack.copyWithCount(1));
            }

            this.magazine.set(slot, ItemStack.EMPTY);
        }

        refreshAmmoCount();

        if (!removed.isEmpty()) {
            setChanged();
            notifyUpdate();
        }

        return removed;
    }

    public int removeAllAmmo() {
        return removeAllAmmoStacks().size();
    }

    public UUID getActiveHarpoonId() {
        return this.activeHarpoonId;
    }

    public ItemStack getActiveHarpoonCopy() {
        return this.activeHarpoon.isEmpty() ? ItemStack.EMPTY : this.activeHarpoon.copyWithCount(1);
    }
    /**
     * Records one successful hook per deployment, and only for the selected anchor and a tracked
     * stack. Setting activeHookCounted is what later allows jam and fatigue scheduling on reel
     * operations.
     */
    public void onSuccessfulRopeEstablished(BlockPos anchorPos) {
        if (this.level == null || this.level.isClientSide || anchorPos == null || this.activeHookCounted
                || this.activeHarpoon.isEmpty() || !isSelectedRopeAnchor(anchorPos)) {
            return;
        }

        HarpoonLifecycle.recordSuccessfulHook(this.activeHarpoon, this.level.random);
        this.activeHookCounted = true;
        playRopeLockConfirmationSound();
        setChanged();
        notifyUpdate();
    }

    private void playRopeLockConfirmationSound() {
        if (!(this.level instanceof ServerLevel serverLevel)) {
            return;
        }

        serverLevel.playSound(
                null,
                this.worldPosition,
                SoundEvents.PISTON_EXTEND,
                SoundSource.BLOCKS,
                0.58F,
                1.35F
        );

        serverLevel.playSound(
                null,
                this.worldPosition,
                SoundEvents.IRON_TRAPDOOR_CLOSE,
                SoundSource.BLOCKS,
                0.68F,
                1.12F
        );
    }
    /**
     * The client trusts the synced flag. The server compacts the magazine, recomputes the flag
     * from slot 0 and caches it, which write relies on.
     */
    public boolean isChamberedHarpoonExplosive() {
        if (this.level != null && this.level.isClientSide) {
            return this.chamberedExplosive;
        }

        compactMagazine();
        ItemStack chambered = this.magazine.get(0);
        this.chamberedExplosive = !chambered.isEmpty() && chambered.is(ModItems.EXPLOSIVE_HARPOON.get());
        return this.chamberedExplosive;
    }

    /**
     * Returns a copy without changing the magazine, so fireAtCurrentAim can spawn before it
     * commits the removal.
     */
    private ItemStack peekChamberedHarpoon() {
        compactMagazine();
        ItemStack chambered = this.magazine.get(0);
        return chambered.isEmpty() ? ItemStack.EMPTY : chambered.copyWithCount(1);
    }

    /**
     * Compacting before and after the take keeps slot 0 as the chambered harpoon for the next
     * shot.
     */
    private ItemStack takeChamberedHarpoon() {
        compactMagazine();
        ItemStack chambered = this.magazine.get(0);

        if (chambered.isEmpty()) {
            refreshAmmoCount();
            return ItemStack.EMPTY;
        }

        ItemStack result = chambered.copyWithCount(1);
        this.magazine.set(0, ItemStack.EMPTY);
        compactMagazine();
        refreshAmmoCount();

        return result;
    }

    /**
     * Puts the fired stack back as the next round. Existing rounds shift up one slot and it lands
     * at slot 0. Example: three rounds in slots 0 to 2 move to 1 to 3 and the count becomes 4. A
     * full magazine pops it out at the cannon instead.
     */
    private void returnActiveHarpoonToMagazine() {
        if (this.activeHarpoon.isEmpty()) {
            return;
        }

        ItemStack returning = this.activeHarpoon.copyWithCount(1);
        this.activeHarpoon = ItemStack.EMPTY;
        this.activeHookCounted = false;
        this.scheduledFatigueFailureDistance = -1.0D;
        this.scheduledReelJamDistance = -1.0D;
        this.reelJammed = false;
        this.lastJamBlockedSoundTime = NO_FIRE_TIME;
        this.nextFatigueWarningTime = NO_FIRE_TIME;

        compactMagazine();
        refreshAmmoCount();

        if (this.ammoCount >= MAGAZINE_CAPACITY) {
            if (this.level != null && !this.level.isClientSide) {
                Block.popResource(this.level, this.worldPosition, returning);
            }

            return;
        }

        for (int slot = this.ammoCount; slot > 0; slot--) {
            this.magazine.set(slot, this.magazine.get(slot - 1));
        }

        this.magazine.set(0, returning);
        refreshAmmoCount();
    }

    /**
     * Takes the first empty slot, which on a compacted magazine is the end of the queue.
     */
    private boolean insertAtEnd(ItemStack stack) {
        for (int slot = 0; slot < this.magazine.size(); slot++) {
            if (this.magazine.get(slot).isEmpty()) {
                this.magazine.set(slot, stack.copyWithCount(1));
                return true;
            }
        }

        return false;
    }

    /**
     * Stable compaction that moves non-empty stacks forward in order. Example: A, empty, B, empty
     * becomes A, B, empty, empty.
     */
    private void compactMagazine() {
        int writeSlot = 0;

        for (int readSlot = 0; readSlot < this.magazine.size(); readSlot++) {
            ItemStack stack = this.magazine.get(readSlot);

            if (!stack.isEmpty()) {
                if (writeSlot != readSlot) {
                    this.magazine.set(writeSlot, stack);
                    this.magazine.set(readSlot, ItemStack.EMPTY);
                }

                writeSlot++;
            }
        }

        while (writeSlot < this.magazine.size()) {
            this.magazine.set(writeSlot, ItemStack.EMPTY);
            writeSlot++;
        }
    }

    private void refreshAmmoCount() {
        int count = 0;

        for (ItemStack stack : this.magazine) {
            if (!stack.isEmpty()) {
                count++;
            }
        }

        this.ammoCount = count;
    }

    /**
     * New plain harpoon with lifecycle data, used when ammo or a deployment is restored without a
     * saved stack.
     */
    private ItemStack createTrackedHarpoon() {
        ItemStack stack = new ItemStack(ModItems.HARPOON.get());
        HarpoonLifecycle.ensureInitialized(stack, this.level != null ? this.level.random : RandomSource.create());
        return stack;
    }

    /**
     * Cannon-local forward is -Z, rotated by aim and mount into world direction.
     */
    public Vec3 getWorldAimDirection() {
        return transformCannonLocalVector(new Vec3(0.0D, 0.0D, -1.0D)).normalize();
    }

    /**
     * World position of the muzzle: block centre, plus a pivot 1.1875 blocks up in mount space,
     * plus the muzzle offset rotated by the aim.
     */
    public Vec3 getMuzzlePosition() {
        Vec3 localMuzzleOffset = new Vec3(0.0D, MUZZLE_UP_OFFSET, -MUZZLE_FORWARD_DISTANCE);

        if (isCeilingMounted()) {
            localMuzzleOffset = localMuzzleOffset.add(0.0D, 0.0D, 0.0D);
        }

        if (isWallMounted()) {
            localMuzzleOffset = localMuzzleOffset.add(0.0D, 0.0D, 0.0D);
        }

        // The pivot follows only the mount transform and not the aim rotation; the ground mount
        // uses it as is.
        Vec3 localPivotOffset = new Vec3(0.0D, 1.1875D, 0.0D);
        Vec3 pivotOffset;

        if (isWallMounted()) {
            pivotOffset = transformWallMountVector(localPivotOffset);
        } else if (isCeilingMounted()) {
            pivotOffset = transformCeilingMountVector(localPivotOffset);
        } else {
            pivotOffset = localPivotOffset;
        }

        return Vec3.atCenterOf(this.worldPosition).add(pivotOffset).add(transformCannonLocalVector(localMuzzleOffset));
    }

    /**
     * Applies pitch about X, then yaw about Y, then the mount transform. Wall mounts add 90
     * degrees of pitch; ceiling mounts negate pitch and yaw because their transform mirrors X and
     * Y. Example on the ground facing north: pitch 30 turns forward (0,0,-1) into (0,0.5,-0.866),
     * so positive pitch aims up, and yaw 90 turns it toward -X.
     */
    private Vec3 transformCannonLocalVector(Vec3 localVector) {
        boolean ceilingMounted = isCeilingMounted();
        float effectivePitch;
        if (isWallMounted()) {
            effectivePitch = this.cannonPitch + 90.0F;
        } else if (ceilingMounted) {
            effectivePitch = -this.cannonPitch;
        } else {
            effectivePitch = this.cannonPitch;
        }

        float effectiveYaw = ceilingMounted ? -this.cannonYaw : this.cannonYaw;

        double pitchRadians = Math.toRadians(effectivePitch);
        double yawRadians = Math.toRadians(effectiveYaw);

        double pitchCos = Math.cos(pitchRadians);
        double pitchSin = Math.sin(pitchRadians);

        double pitchedX = localVector.x;
        double pitchedY = localVector.y * pitchCos - localVector.z * pitchSin;
        double pitchedZ = localVector.y * pitchSin + localVector.z * pitchCos;

        double yawCos = Math.cos(yawRadians);
        double yawSin = Math.sin(yawRadians);

        Vec3 aimed = new Vec3(
                pitchedX * yawCos + pitchedZ * yawSin,
                pitchedY,
                -pitchedX * yawSin + pitchedZ * yawCos
        );

        if (isWallMounted()) {
            return transformWallMountVector(aimed);
        }

        if (ceilingMounted) {
            return transformCeilingMountVector(aimed);
        }

        // Ground mounts finish with a Y rotation from the block's facing.
        double blockRadians = Math.toRadians(getBlockFacingRotationDegrees());
        double blockCos = Math.cos(blockRadians);
        double blockSin = Math.sin(blockRadians);

        return new Vec3(
                aimed.x * blockCos + aimed.z * blockSin,
                aimed.y,
                -aimed.x * blockSin + aimed.z * blockCos
        );
    }
    /**
     * Rotates 180 degrees about Z by negating X and Y, then applies the facing rotation about Y.
     */
    private Vec3 transformCeilingMountVector(Vec3 vector) {
        Vec3 flipped = new Vec3(-vector.x, -vector.y, vector.z);

        double blockRadians = Math.toRadians(getBlockFacingRotationDegrees());
        double blockCos = Math.cos(blockRadians);
        double blockSin = Math.sin(blockRadians);

        return new Vec3(
                flipped.x * blockCos + flipped.z * blockSin,
                flipped.y,
                -flipped.x * blockSin + flipped.z * blockCos
        );
    }

    /**
     * Rotates about Y by the wall mount's rotation, then turns local up into the block's outward
     * facing. For NORTH, (x,y,z) maps to (x,z,-y), so up becomes -Z; for EAST, up becomes +X.
     */
    private Vec3 transformWallMountVector(Vec3 vector) {
        BlockState state = getBlockState();
        double rotationRadians = Math.toRadians(WallHarpoonCannonBlock.getMountRotationDegrees(state));
        double cos = Math.cos(rotationRadians);
        double sin = Math.sin(rotationRadians);

        Vec3 rotated = new Vec3(
                vector.x * cos + vector.z * sin,
                vector.y,
                -vector.x * sin + vector.z * cos
        );

        Direction outward = state.getValue(HarpoonCannonBlock.FACING);

        return switch (outward) {
            case NORTH -> new Vec3(rotated.x, rotated.z, -rotated.y);
            case SOUTH -> new Vec3(rotated.x, -rotated.z, rotated.y);
            case EAST -> new Vec3(rotated.y, -rotated.x, rotated.z);
            case WEST -> new Vec3(-rotated.y, rotated.x, rotated.z);
            case UP, DOWN -> rotated;
        };
    }

    /**
     * Yaw offsets in degrees so that forward -Z points along the facing: north 0, south 180, east
     * -90, west 90. Vertical facings and states without FACING add no rotation.
     */
    private float getBlockFacingRotationDegrees() {
        BlockState state = getBlockState();

        if (!state.hasProperty(HarpoonCannonBlock.FACING)) {
            return 0.0F;
        }

        Direction facing = state.getValue(HarpoonCannonBlock.FACING);

        return switch (facing) {
            case NORTH -> 0.0F;
            case SOUTH -> 180.0F;
            case EAST -> -90.0F;
            case WEST -> 90.0F;
            case UP, DOWN -> 0.0F;
        };
    }

    /**
     * Only the aiming player may control the cannon. A removed cannon or a player out of range
     * also ends aiming, so a later call from that player fails at the first check.
     */
    private boolean canPlayerControl(ServerPlayer player) {
        if (this.aimingPlayerId == null || !this.aimingPlayerId.equals(player.getUUID())) {
            return false;
        }

        if (isRemoved() || !isPlayerInRange(player)) {
            stopAiming();
            return false;
        }

        return true;
    }

    /**
     * Measured against the cannon centre converted to world space, so the 8-block limit holds even
     * when the block sits on a moved sub-level.
     */
    private boolean isPlayerInRange(ServerPlayer player) {
        if (this.level == null) {
            return false;
        }

        Vec3 localCannonCentre = Vec3.atCenterOf(this.worldPosition);
        Vec3 globalCannonCentre = Sable.HELPER.projectOutOfSubLevel(this.level, localCannonCentre);

        return player.position().distanceToSqr(globalCannonCentre) <= MAX_AIM_DISTANCE_SQR;
    }

    public float getCannonYaw() {
        return this.cannonYaw;
    }

    public float getCannonPitch() {
        return this.cannonPitch;
    }

    /**
     * Interpolates between the last two client ticks' render yaw, taking the short way across the
     * wrap; before initialisation it shows the raw aim.
     */
    public float getRenderYaw(float partialTick) {
        if (!this.clientRenderInitialised) {
            return this.cannonYaw;
        }

        return Mth.rotLerp(partialTick, this.previousRenderYaw, this.renderYaw);
    }

    public float getRenderPitch(float partialTick) {
        if (!this.clientRenderInitialised) {
            return this.cannonPitch;
        }

        return Mth.lerp(partialTick, this.previousRenderPitch, this.renderPitch);
    }
    public float getRecoilOffset(float partialTick) {
        return getRecoilAmount(partialTick) * RECOIL_DISTANCE_BLOCKS;
    }

    public float getRecoilPitchKick(float partialTick) {
        return getRecoilAmount(partialTick) * RECOIL_PITCH_KICK_DEGREES;
    }

    /**
     * Recoil fraction from 0 to 1 and back. Example: 0.75 ticks after firing gives smoothStep(0.5)
     * = 0.5. At 5.75 ticks the return progress is 4.25/8.5 = 0.5, also giving 0.5, which is a
     * 0.09375-block offset and 1.25 degrees of kick.
     */
    private float getRecoilAmount(float partialTick) {
        if (this.level == null) {
            return 0.0F;
        }

        long visualFireTime = getVisualFireGameTime();

        if (visualFireTime == NO_FIRE_TIME) {
            return 0.0F;
        }

        float currentTime = this.level.getGameTime() + partialTick;
        float elapsed = currentTime - visualFireTime;

        if (elapsed < 0.0F || elapsed >= RECOIL_TOTAL_TICKS) {
            return 0.0F;
        }

        if (elapsed <= RECOIL_BACK_TICKS) {
            return smoothStep(elapsed / RECOIL_BACK_TICKS);
        }

        float returnProgress = (elapsed - RECOIL_BACK_TICKS) / (RECOIL_TOTAL_TICKS - RECOIL_BACK_TICKS);
        return 1.0F - smoothStep(returnProgress);
    }

    /**
     * The server uses the real fire time. The client prefers a confirmed prediction for the
     * current sequence, or a pending one for the next sequence that is at most 20 ticks old.
     * Recoil therefore starts on click, and an unconfirmed prediction expires back to the synced
     * time.
     */
    private long getVisualFireGameTime() {
        if (this.level == null || !this.level.isClientSide) {
            return this.lastFireGameTime;
        }

        if (this.clientPredictionAcknowledged && this.clientPredictedFireSequence == this.fireSequence) {
            return this.clientPredictedFireGameTime;
        }

        if (!this.clientPredictionAcknowledged && this.clientPredictedFireSequence == this.fireSequence + 1) {
            long predictionAge = this.level.getGameTime() - this.clientPredictedFireGameTime;

            if (predictionAge <= PREDICTION_TIMEOUT_TICKS) {
                return this.clientPredictedFireGameTime;
            }

            clearClientFirePrediction();
        }

        return this.lastFireGameTime;
    }

    /**
     * Clamps to the range 0 to 1 and returns 3t² - 2t³, which is 0.5 at t = 0.5 and flat at both
     * ends.
     */
    private static float smoothStep(float value) {
        float clamped = Mth.clamp(value, 0.0F, 1.0F);
        return clamped * clamped * (3.0F - 2.0F * clamped);
    }

    /**
     * Client-side only, and only with ammo. It snaps the render angles to the aim and predicts the
     * next fire sequence at the current tick, so recoil plays before the server's update arrives.
     */
    public void previewClientFire() {
        if (this.level == null || !this.level.isClientSide || !hasAmmo()) {
            return;
        }

        this.previousRenderYaw = this.cannonYaw;
        this.renderYaw = this.cannonYaw;
        this.previousRenderPitch = this.cannonPitch;
        this.renderPitch = this.cannonPitch;
        this.clientRenderInitialised = true;

        this.clientPredictedFireSequence = this.fireSequence + 1;
        this.clientPredictedFireGameTime = this.level.getGameTime();
        this.clientPredictionAcknowledged = false;
    }

    private void clearClientFirePrediction() {
        this.clientPredictedFireSequence = NO_PREDICTED_SEQUENCE;
        this.clientPredictedFireGameTime = NO_FIRE_TIME;
        this.clientPredictionAcknowledged = false;
    }

    /**
     * Updates the client's copy of the aim directly, with the same wrap and clamp as setAim,
     * without marking anything changed.
     */
    public void setClientAimTarget(float yaw, float pitch) {
        if (this.level == null || !this.level.isClientSide) {
            return;
        }

        this.cannonYaw = Mth.wrapDegrees(yaw);
        this.cannonPitch = Mth.clamp(pitch, getMinimumPitch(), getMaximumPitch());
    }

    /**
     * Each direction's strength difference is clamped to 15 and scaled to the range -1 to 1.
     * Example: up 15 and down 5 give 10/15, raising pitch by about 0.67 degrees. A positive
     * right-minus-left lowers yaw.
     */
    public void applyRemoteAimInput(int upStrength, int downStrength, int leftStrength, int rightStrength) {
        if (this.level == null || this.level.isClientSide) {
            return;
        }

        float verticalInput = Mth.clamp(upStrength - downStrength, -15, 15) / 15.0F;
        float horizontalInput = Mth.clamp(rightStrength - leftStrength, -15, 15) / 15.0F;

        if (Math.abs(verticalInput) < 0.0001F && Math.abs(horizontalInput) < 0.0001F) {
            return;
        }

        float requestedYaw = this.cannonYaw - horizontalInput * REMOTE_YAW_SPEED_DEGREES;
        float requestedPitch = this.cannonPitch + verticalInput * REMOTE_PITCH_SPEED_DEGREES;

        setAim(requestedYaw, requestedPitch);
    }

    /**
     * Skips updates smaller than 0.01 degrees so unchanged aim is not re-synced. The yaw
     * difference is wrapped, so -180 and 179.995 count as the same.
     */
    public void setAim(float yaw, float pitch) {
        float wrappedYaw = Mth.wrapDegrees(yaw);
        float clampedPitch = Mth.clamp(pitch, getMinimumPitch(), getMaximumPitch());

        if (Math.abs(Mth.wrapDegrees(wrappedYaw - this.cannonYaw)) < 0.01F && Math.abs(clampedPitch - this.cannonPitch) < 0.01F) {
            return;
        }

        this.cannonYaw = wrappedYaw;
        this.cannonPitch = clampedPitch;

        setChanged();
        notifyUpdate();
    }

    /**
     * Rebuilds the magazine from saved entries. Slots are read as unsigned bytes, entries at or
     * above capacity or without a stack are skipped, and non-harpoon items are dropped. Counts are
     * forced to one. Saves without the list instead get legacyAmmoCount new tracked harpoons,
     * clamped to 0 to 16, and everything is compacted.
     */
    private void loadMagazine(CompoundTag tag, HolderLookup.Provider registries, int legacyAmmoCount) {
        for (int slot = 0; slot < this.magazine.size(); slot++) {
            this.magazine.set(slot, ItemStack.EMPTY);
        }

        if (tag.contains(TAG_MAGAZINE_ITEMS)) {
            ListTag entries = tag.getList(TAG_MAGAZINE_ITEMS, Tag.TAG_COMPOUND);

            for (int index = 0; index < entries.size(); index++) {
                CompoundTag entry = entries.getCompound(index);
                int slot = Byte.toUnsignedInt(entry.getByte(TAG_MAGAZINE_SLOT));

                if (slot >= MAGAZINE_CAPACITY || !entry.contains(TAG_MAGAZINE_STACK)) {
                    continue;
                }

                ItemStack stack = ItemStack.parseOptional(registries, entry.getCompound(TAG_MAGAZINE_STACK));
                boolean regularHarpoon = stack.is(ModItems.HARPOON.get());
                boolean explosiveHarpoon = stack.is(ModItems.EXPLOSIVE_HARPOON.get());

                if (!stack.isEmpty() && (regularHarpoon || explosiveHarpoon)) {
                    stack.setCount(1);
                    if (regularHarpoon) {
                        HarpoonLifecycle.ensureInitialized(stack, this.level != null ? this.level.random : RandomSource.create());
                    }
                    this.magazine.set(slot, stack);
                }
            }
        } else {
            int migrated = Mth.clamp(legacyAmmoCount, 0, MAGAZINE_CAPACITY);

            for (int slot = 0; slot < migrated; slot++) {
                this.magazine.set(slot, createTrackedHarpoon());
            }
        }

        compactMagazine();
        refreshAmmoCount();
    }

    /**
     * Writes only occupied slots along with their index, plus the fired stack and the hook-counted
     * flag, which are needed to restore a deployment.
     */
    private void saveMagazine(CompoundTag tag, HolderLookup.Provider registries) {
        ListTag entries = new ListTag();

        for (int slot = 0; slot < this.magazine.size(); slot++) {
            ItemStack stack = this.magazine.get(slot);

            if (stack.isEmpty()) {
                continue;
            }

            CompoundTag entry = new CompoundTag();
            entry.putByte(TAG_MAGAZINE_SLOT, (byte) slot);
            entry.put(TAG_MAGAZINE_STACK, stack.saveOptional(registries));
            entries.add(entry);
        }

        tag.put(TAG_MAGAZINE_ITEMS, entries);

        if (!this.activeHarpoon.isEmpty()) {
            tag.put(TAG_ACTIVE_HARPOON_STACK, this.activeHarpoon.saveOptional(registries));
        }

        tag.putBoolean(TAG_ACTIVE_HOOK_COUNTED, this.activeHookCounted);
    }

    /**
     * Client packets carry no magazine, so the client's ammoCount is the synced number, while
     * server loads rebuild the magazine and recount it. previousFireSequence is captured first so
     * a new shot in a client packet can be detected after the fields are overwritten.
     */
    @Override
    protected void read(CompoundTag tag, HolderLookup.Provider registries, boolean clientPacket) {
        int previousFireSequence = this.fireSequence;

        super.read(tag, registries, clientPacket);

        this.cannonYaw = Mth.wrapDegrees(tag.getFloat(TAG_YAW));
        this.cannonPitch = Mth.clamp(tag.getFloat(TAG_PITCH), getMinimumPitch(), getMaximumPitch());

        int serializedAmmoCount = Mth.clamp(tag.getInt(TAG_AMMO), 0, MAGAZINE_CAPACITY);
        this.ammoCount = serializedAmmoCount;
        this.chamberedExplosive = tag.getBoolean(TAG_CHAMBERED_EXPLOSIVE);

        // A missing key loads as the unset sentinel, not zero, so an old save does not look like a
        // recent shot.
        this.lastFireGameTime = tag.contains(TAG_LAST_FIRE_TIME) ? tag.getLong(TAG_LAST_FIRE_TIME) : NO_FIRE_TIME;
        this.fireSequence = tag.getInt(TAG_FIRE_SEQUENCE);
        this.activeHarpoonId = tag.hasUUID(TAG_ACTIVE_HARPOON) ? tag.getUUID(TAG_ACTIVE_HARPOON) : null;
        this.activeAnchorPos = tag.contains(TAG_ACTIVE_ANCHOR) ? BlockPos.of(tag.getLong(TAG_ACTIVE_ANCHOR)) : null;

        if (!clientPacket) {
            loadMagazine(tag, registries, serializedAmmoCount);
            this.activeHarpoon = tag.contains(TAG_ACTIVE_HARPOON_STACK)
                    ? ItemStack.parseOptional(registries, tag.getCompound(TAG_ACTIVE_HARPOON_STACK))
                    : ItemStack.EMPTY;
            this.activeHookCounted = tag.getBoolean(TAG_ACTIVE_HOOK_COUNTED);

            // A saved stack is normalised to one item with lifecycle data. A deployment saved
            // without a stack gets a new tracked harpoon, so a later recall still returns
            // something to the magazine.
            if (!this.activeHarpoon.isEmpty()) {
                this.activeHarpoon.setCount(1);
                HarpoonLifecycle.ensureInitialized(this.activeHarpoon, this.level != null ? this.level.random : RandomSource.create());
            } else if (this.activeHarpoonId != null || this.activeAnchorPos != null) {
                this.activeHarpoon = createTrackedHarpoon();
                this.activeHookCounted = false;
            } else {
                this.activeHookCounted = false;
            }

            refreshAmmoCount();
        }

        this.lastFireButtonTime = tag.contains(TAG_FIRE_BUTTON_TIME) ? tag.getLong(TAG_FIRE_BUTTON_TIME) : NO_FIRE_TIME;
        this.lastReleaseButtonTime = tag.contains(TAG_RELEASE_BUTTON_TIME) ? tag.getLong(TAG_RELEASE_BUTTON_TIME) : NO_FIRE_TIME;
        this.rearRedstonePowered = tag.getBoolean(TAG_REAR_REDSTONE_POWERED);

        // A changed sequence on the client means a new shot: render angles snap to the synced aim,
        // and the prediction is confirmed if it named this sequence or dropped otherwise.
        if (clientPacket && this.fireSequence != previousFireSequence) {
            this.previousRenderYaw = this.cannonYaw;
            this.renderYaw = this.cannonYaw;
            this.previousRenderPitch = this.cannonPitch;
            this.renderPitch = this.cannonPitch;
            this.clientRenderInitialised = true;

            if (this.fireSequence == this.clientPredictedFireSequence) {
                this.clientPredictionAcknowledged = true;
            } else {
                clearClientFirePrediction();
            }
        }
    }

    /**
     * The chambered-explosive flag is recomputed through isChamberedHarpoonExplosive, which on the
     * server also compacts the magazine before it is saved.
     */
    @Override
    protected void write(CompoundTag tag, HolderLookup.Provider registries, boolean clientPacket) {
        super.write(tag, registries, clientPacket);

        tag.putFloat(TAG_YAW, this.cannonYaw);
        tag.putFloat(TAG_PITCH, this.cannonPitch);
        tag.putInt(TAG_AMMO, this.ammoCount);
        tag.putBoolean(TAG_CHAMBERED_EXPLOSIVE, isChamberedHarpoonExplosive());

        // Client syncs get only the ammo count and chambered flag; the magazine contents and fired
        // stack are written only to saves.
        if (!clientPacket) {
            saveMagazine(tag, registries);
        }

        tag.putLong(TAG_LAST_FIRE_TIME, this.lastFireGameTime);
        tag.putInt(TAG_FIRE_SEQUENCE, this.fireSequence);

        if (this.activeHarpoonId != null) {
            tag.putUUID(TAG_ACTIVE_HARPOON, this.activeHarpoonId);
        }

        if (this.activeAnchorPos != null) {
            tag.putLong(TAG_ACTIVE_ANCHOR, this.activeAnchorPos.asLong());
        }

        tag.putLong(TAG_FIRE_BUTTON_TIME, this.lastFireButtonTime);
        tag.putLong(TAG_RELEASE_BUTTON_TIME, this.lastReleaseButtonTime);
        tag.putBoolean(TAG_REAR_REDSTONE_POWERED, this.rearRedstonePowered);
    }
}

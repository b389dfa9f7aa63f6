/*
 * Keeps a harpoon anchor block tied by rope to its source, which is a harpoon cannon or, when
 * flagged portable, any rope strand holder block entity, and removes the anchor when that link
 * can't be made or lost. setSourceCannon resets the link state, then the server-side tick paces
 * calls to tryCreateRopeNow until a rope exists or the attempt cap is hit, after which
 * tickCreatedRope watches attachment and calls cleanupDetachedConnection after a warm-up or a
 * short detachment. setImpactAttachment records where the harpoon struck, and
 * getVisualAttachmentPoint turns that into the rope fitting point. read and write persist the
 * positions, flags and impact data, but not the attempt, cooldown or detach counters.
 */
package net.galbenor.harpoons.world.blockentity;

import com.mojang.logging.LogUtils;
import com.simibubi.create.foundation.blockEntity.SmartBlockEntity;
import com.simibubi.create.foundation.blockEntity.behaviour.BlockEntityBehaviour;

import dev.simulated_team.simulated.content.blocks.rope.RopeStrandHolderBehavior;
import dev.simulated_team.simulated.content.blocks.rope.RopeStrandHolderBlockEntity;

import java.util.List;

import net.galbenor.harpoons.registry.ModBlockEntities;
import net.galbenor.harpoons.registry.ModBlocks;
import net.galbenor.harpoons.world.block.HarpoonAnchorBlock;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

import org.joml.Quaternionf;
import org.joml.Vector3f;
import org.slf4j.Logger;

public final class HarpoonAnchorBlockEntity extends SmartBlockEntity implements RopeStrandHolderBlockEntity {

    private static final Logger LOGGER = LogUtils.getLogger();

    /**
     * NBT keys; the two positions are stored as single longs via BlockPos.asLong and restored with
     * BlockPos.of.
     */
    private static final String TAG_SOURCE_CANNON = "SourceCannon";
    private static final String TAG_PORTABLE_SOURCE = "PortableSource";
    private static final String TAG_SUPPORT_BLOCK = "SupportBlock";
    private static final String TAG_ROPE_CREATED = "RopeCreated";
    private static final String TAG_OBSERVED_ATTACHED = "ObservedAttached";
    private static final String TAG_HAS_IMPACT_ATTACHMENT = "HasImpactAttachment";
    private static final String TAG_PHYSICAL_OFFSET_X = "PhysicalOffsetX";
    private static final String TAG_PHYSICAL_OFFSET_Y = "PhysicalOffsetY";
    private static final String TAG_PHYSICAL_OFFSET_Z = "PhysicalOffsetZ";
    private static final String TAG_IMPACT_OFFSET_X = "ImpactOffsetX";
    private static final String TAG_IMPACT_OFFSET_Y = "ImpactOffsetY";
    private static final String TAG_IMPACT_OFFSET_Z = "ImpactOffsetZ";
    private static final String TAG_EMBEDDED_DIRECTION_X = "EmbeddedDirectionX";
    private static final String TAG_EMBEDDED_DIRECTION_Y = "EmbeddedDirectionY";
    private static final String TAG_EMBEDDED_DIRECTION_Z = "EmbeddedDirectionZ";

    /**
     * Caps how many times createRope is actually called; early returns in tryCreateRopeNow don't
     * count toward it.
     */
    private static final int MAX_LINK_ATTEMPTS = 10;
    /**
     * tick resets the cooldown to 4 and then spends four ticks counting it down, so automatic
     * attempts run at most once every 5 ticks.
     */
    private static final int RETRY_INTERVAL_TICKS = 4;
    /**
     * Ticks a created rope may stay unattached, before it has ever been seen attached, without
     * being counted as detached.
     */
    private static final int ATTACHMENT_WARMUP_TICKS = 100;
    /**
     * Consecutive unattached ticks, once warm-up is over or attachment was seen, after which the
     * anchor is removed.
     */
    private static final int DETACHED_CLEANUP_TICKS = 3;

    // Distance from the harpoon tip back to the rope fitting, along the flight direction.
    private static final double HARPOON_TIP_TO_ROPE_FITTING_DISTANCE = 1.625D;

    // Offset of the rope fitting along the harpoon model's down axis.
    private static final double HARPOON_ROPE_FITTING_DOWN_OFFSET = 0.5D;

    /**
     * The physical point is pushed this far out of the hit face, then clamped into the anchor cell
     * by clampInsideAnchorCell.
     */
    private static final double PHYSICAL_SURFACE_CLEARANCE = 0.2D;
    private static final double MIN_LOCAL_OFFSET = 0.02D;
    private static final double MAX_LOCAL_OFFSET = 0.98D;
    /**
     * Squared length at or below which a direction vector is treated as zero and replaced by a
     * fallback.
     */
    private static final double MIN_DIRECTION_LENGTH_SQR = 1.0E-6D;

    private RopeStrandHolderBehavior ropeHolder;
    private BlockPos sourceCannonPos;
    private BlockPos supportBlockPos;
    private int linkAttempts;
    private int retryCooldown;
    private int attachmentWarmupTicks;
    private int detachedTicks;
    private boolean portableSource;
    private boolean ropeCreated;
    private boolean observedAttached;
    private boolean finalFailureLogged;

    private boolean hasImpactAttachment;
    /**
     * Offsets are relative to the anchor's block corner; the defaults are the cell centre and a +Z
     * flight direction, used until impact data is set or read.
     */
    private Vec3 physicalAttachmentOffset = new Vec3(0.5D, 0.5D, 0.5D);
    private Vec3 impactAttachmentOffset = new Vec3(0.5D, 0.5D, 0.5D);
    private Vec3 embeddedDirection = new Vec3(0.0D, 0.0D, 1.0D);

    public HarpoonAnchorBlockEntity(final BlockPos pos, final BlockState state) {
        super(ModBlockEntities.HARPOON_ANCHOR.get(), pos, state);
    }

    @Override
    public void addBehaviours(final List<BlockEntityBehaviour> behaviours) {
        this.ropeHolder = new RopeStrandHolderBehavior(this);
        behaviours.add(this.ropeHolder);
    }

    @Override
    public RopeStrandHolderBehavior getBehavior() {
        return this.ropeHolder;
    }

    public RopeStrandHolderBehavior getRopeHolder() {
        return this.ropeHolder;
    }

    /**
     * With impact data this is the same point as getVisualAttachmentPoint; otherwise it sits 0.30
     * from the block centre opposite FACING, e.g. facing NORTH at (10,64,20) gives
     * (10.5,64.5,20.8).
     */
    public Vec3 getAttachmentPoint(final BlockPos anchorPos, final BlockState state) {
        if (this.hasImpactAttachment) {
            return getVisualAttachmentPoint(anchorPos, state);
        }

        final Direction facing = state.getValue(HarpoonAnchorBlock.FACING);
        return Vec3.atCenterOf(anchorPos).add(
                -facing.getStepX() * 0.30D,
                -facing.getStepY() * 0.30D,
                -facing.getStepZ() * 0.30D
        );
    }

    /**
     * World-space rope fitting point.
     *
     * With impact data, the point lies HARPOON_TIP_TO_ROPE_FITTING_DISTANCE behind the
     * recorded impact point along the flight direction, then moved by
     * HARPOON_ROPE_FITTING_DOWN_OFFSET along the rotated model down axis.
     */
    @Override
    public Vec3 getVisualAttachmentPoint(final BlockPos anchorPos, final BlockState state) {
        // rotationTo maps model forward (+Z) onto the flight direction, and the same rotation
        // carries model down (0,-1,0) into world space; e.g. direction (0,0,1) leaves down
        // unchanged, so the fitting is the impact point moved by (0,-0.5,-1.625). The field is
        // used directly because setImpactAttachment and read both store it normalised.
        if (this.hasImpactAttachment) {
            final Vec3 exactImpact = localOffsetToWorld(anchorPos, this.impactAttachmentOffset);
            final Quaternionf flightRotation = new Quaternionf().rotationTo(
                    0.0F,
                    0.0F,
                    1.0F,
                    (float) this.embeddedDirection.x,
                    (float) this.embeddedDirection.y,
                    (float) this.embeddedDirection.z
            );
            final Vector3f modelDown = new Vector3f(0.0F, -1.0F, 0.0F);
            flightRotation.transform(modelDown);

            return exactImpact
                    .subtract(this.embeddedDirection.scale(HARPOON_TIP_TO_ROPE_FITTING_DISTANCE))
                    .add(
                            modelDown.x * HARPOON_ROPE_FITTING_DOWN_OFFSET,
                            modelDown.y * HARPOON_ROPE_FITTING_DOWN_OFFSET,
                            modelDown.z * HARPOON_ROPE_FITTING_DOWN_OFFSET
                    );
        }

        // Without impact data the fitting sits 0.49 from the centre opposite FACING, just inside
        // the cell face.
        final Direction facing = state.getValue(HarpoonAnchorBlock.FACING);
        return Vec3.atCenterOf(anchorPos).add(
                -facing.getStepX() * 0.49D,
                -facing.getStepY() * 0.49D,
                -facing.getStepZ() * 0.49D
        );
    }

    public boolean hasImpactAttachmentData() {
        return this.hasImpactAttachment;
    }

    public Vec3 getImpactAttachmentOffset() {
        return this.impactAttachmentOffset;
    }

    /**
     * Always returns a unit vector, falling back to +Z when the stored vector is near zero.
     */
    public Vec3 getEmbeddedDirection() {
        if (this.embeddedDirection.lengthSqr() <= MIN_DIRECTION_LENGTH_SQR) {
            return new Vec3(0.0D, 0.0D, 1.0D);
        }

        return this.embeddedDirection.normalize();
    }

    /**
     * Without impact data this returns the default offset, i.e. the centre of the anchor block.
     */
    public Vec3 getImpactAttachmentPoint() {
        return localOffsetToWorld(this.worldPosition, this.impactAttachmentOffset);
    }

    /**
     * Records the hit in anchor-local coordinates; e.g. anchor at (10,64,20), hit (10.3,65.0,20.7)
     * on face UP gives a physical point (10.3,65.2,20.7), local (0.3,1.2,0.7), clamped to
     * (0.3,0.98,0.7), while the impact offset stays unclamped at (0.3,1.0,0.7) and may lie outside
     * the cell.
     */
    public void setImpactAttachment(final Vec3 hitLocation, final Direction hitFace, final Vec3 incomingDirection) {
        final Vec3 faceNormal = new Vec3(hitFace.getStepX(), hitFace.getStepY(), hitFace.getStepZ());
        // A zero-length incoming direction falls back to pointing into the hit face, the opposite
        // of its normal.
        final Vec3 normalisedDirection = incomingDirection.lengthSqr() > MIN_DIRECTION_LENGTH_SQR
                ? incomingDirection.normalize()
                : faceNormal.scale(-1.0D);
        final Vec3 anchorOrigin = new Vec3(this.worldPosition.getX(), this.worldPosition.getY(), this.worldPosition.getZ());

        final Vec3 physicalPoint = hitLocation.add(faceNormal.scale(PHYSICAL_SURFACE_CLEARANCE));
        this.physicalAttachmentOffset = clampInsideAnchorCell(physicalPoint.subtract(anchorOrigin));
        this.impactAttachmentOffset = hitLocation.subtract(anchorOrigin);
        this.embeddedDirection = normalisedDirection;
        this.hasImpactAttachment = true;
        // Marks the entity for saving and pushes the new state out, since the visual attachment
        // point depends on it.
        setChanged();
        notifyUpdate();
    }

    private static Vec3 localOffsetToWorld(final BlockPos anchorPos, final Vec3 localOffset) {
        return new Vec3(
                anchorPos.getX() + localOffset.x,
                anchorPos.getY() + localOffset.y,
                anchorPos.getZ() + localOffset.z
        );
    }

    /**
     * Keeps each axis within 0.02..0.98 so the point stays inside the anchor's own cell; e.g. 1.2
     * becomes 0.98 and -0.1 becomes 0.02.
     */
    private static Vec3 clampInsideAnchorCell(final Vec3 localOffset) {
        return new Vec3(
                clampLocalOffset(localOffset.x),
                clampLocalOffset(localOffset.y),
                clampLocalOffset(localOffset.z)
        );
    }

    private static double clampLocalOffset(final double value) {
        return Math.max(MIN_LOCAL_OFFSET, Math.min(MAX_LOCAL_OFFSET, value));
    }

    /**
     * Starting a new link clears every counter and flag of the previous one and opens a fresh
     * warm-up; a null position makes tick and tryCreateRopeNow stop acting on the source. The
     * portable flag and support block are not reset here.
     */
    public void setSourceCannon(final BlockPos sourceCannonPos) {
        this.sourceCannonPos = sourceCannonPos == null ? null : sourceCannonPos.immutable();
        this.linkAttempts = 0;
        this.retryCooldown = 0;
        this.detachedTicks = 0;
        this.ropeCreated = false;
        this.observedAttached = false;
        this.finalFailureLogged = false;
        this.attachmentWarmupTicks = ATTACHMENT_WARMUP_TICKS;
        setChanged();
        notifyUpdate();
    }

    public void setPortableSource(final boolean portableSource) {
        this.portableSource = portableSource;
        setChanged();
        notifyUpdate();
    }

    /**
     * The block supporting this anchor.
     * If this block becomes air, the anchor is removed.
     */
    public void setSupportBlock(final BlockPos supportBlockPos) {
        this.supportBlockPos = supportBlockPos == null ? null : supportBlockPos.immutable();
        setChanged();
        notifyUpdate();
    }

    public BlockPos getSourceCannonPos() {
        return this.sourceCannonPos;
    }

    public BlockPos getSupportBlockPos() {
        return this.supportBlockPos;
    }

    /**
     * Server-only; returns true once a rope exists. The source must be loaded and valid: a cannon
     * that still selects this anchor, or, when portable, any rope strand holder. Only calls that
     * reach createRope consume one of the MAX_LINK_ATTEMPTS.
     */
    public boolean tryCreateRopeNow() {
        if (this.level == null || this.level.isClientSide() || this.sourceCannonPos == null || this.ropeHolder == null) {
            return false;
        }

        if (this.ropeCreated) {
            return true;
        }

        // The source chunk is only checked, never loaded, so an unloaded source simply makes this
        // call return false.
        if (!this.level.hasChunkAt(this.sourceCannonPos)) {
            return false;
        }

        final BlockEntity sourceBlockEntity = this.level.getBlockEntity(this.sourceCannonPos);
        final HarpoonCannonBlockEntity cannon = sourceBlockEntity instanceof HarpoonCannonBlockEntity foundCannon
                ? foundCannon
                : null;

        if (!this.portableSource && cannon == null) {
            return false;
        }

        if (!this.portableSource && !cannon.isSelectedRopeAnchor(this.worldPosition)) {
            return false;
        }

        if (this.portableSource && !(sourceBlockEntity instanceof RopeStrandHolderBlockEntity)) {
            return false;
        }

        // A rope already attached to this anchor counts as success without using an attempt or
        // playing the connection sound.
        if (this.ropeHolder.isAttached()) {
            this.ropeCreated = true;
            this.observedAttached = true;
            this.detachedTicks = 0;
            if (cannon != null) {
                cannon.onSuccessfulRopeEstablished(this.worldPosition);
            }
            setChanged();
            notifyUpdate();
            return true;
        }

        // Checked before incrementing, so calls made after the cap return false without touching
        // the source.
        if (this.linkAttempts >= MAX_LINK_ATTEMPTS) {
            logFinalFailure("maximum rope creation attempts reached");
            return false;
        }

        final RopeStrandHolderBehavior cannonHolder = this.portableSource
                ? ((RopeStrandHolderBlockEntity) sourceBlockEntity).getBehavior()
                : cannon.getRopeHolder();
        if (cannonHolder == null) {
            return false;
        }

        // Counted before createRope so failed calls also use up attempts.
        this.linkAttempts++;

        final boolean created = cannonHolder.createRope(this.ropeHolder, true);

        if (created) {
            this.ropeCreated = true;
            // Restarts the warm-up so tickCreatedRope waits up to 100 ticks for the new rope to
            // report attached.
            this.attachmentWarmupTicks = ATTACHMENT_WARMUP_TICKS;
            if (cannon != null) {
                cannon.onSuccessfulRopeEstablished(this.worldPosition);
            }
            playRopeConnectionSound();

            LOGGER.info(
                    "[Galbenor's Harpoons] Rope created from cannon {} to anchor {} after {} attempt(s)",
                    this.sourceCannonPos,
                    this.worldPosition,
                    this.linkAttempts
            );
            setChanged();
            notifyUpdate();
            return true;
        }

        // Logs when the last allowed attempt fails; logFinalFailure keeps this to one message per
        // link.
        if (this.linkAttempts >= MAX_LINK_ATTEMPTS) {
            logFinalFailure("Simulated createRope returned false");
        }

        return false;
    }

    /**
     * Two layered sounds at the impact point, which is the block centre when no impact data
     * exists.
     */
    private void playRopeConnectionSound() {
        if (this.level == null || this.level.isClientSide()) {
            return;
        }

        final Vec3 soundPosition = getImpactAttachmentPoint();
        this.level.playSound(
                null,
                soundPosition.x,
                soundPosition.y,
                soundPosition.z,
                SoundEvents.STONE_BUTTON_CLICK_ON,
                SoundSource.BLOCKS,
                1.1F,
                1.35F
        );
        this.level.playSound(
                null,
                soundPosition.x,
                soundPosition.y,
                soundPosition.z,
                SoundEvents.IRON_TRAPDOOR_CLOSE,
                SoundSource.BLOCKS,
                0.6F,
                1.45F
        );
    }

    @Override
    public void tick() {
        // Runs the behaviours, including the rope holder, before the server-only link logic.
        super.tick();

        if (this.level == null || this.level.isClientSide()) {
            return;
        }

        // A support block in an unloaded chunk is not treated as gone; only a loaded support block
        // that is air removes the anchor.
        if (this.supportBlockPos != null && this.level.hasChunkAt(this.supportBlockPos)
                && this.level.getBlockState(this.supportBlockPos).isAir()) {
            cleanupDetachedConnection();
            return;
        }

        // With no source, or its chunk unloaded, the anchor idles without counting any ticks.
        if (this.sourceCannonPos == null || !this.level.hasChunkAt(this.sourceCannonPos)) {
            return;
        }

        final BlockEntity sourceBlockEntity = this.level.getBlockEntity(this.sourceCannonPos);
        final HarpoonCannonBlockEntity cannon = sourceBlockEntity instanceof HarpoonCannonBlockEntity foundCannon
                ? foundCannon
                : null;

        if (this.portableSource) {
            if (!(sourceBlockEntity instanceof RopeStrandHolderBlockEntity)) {
                cleanupDetachedConnection();
                return;
            }
        } else {
            // cleanupDetachedConnection finds no cannon here to notify, so in practice it only
            // removes the anchor.
            if (cannon == null) {
                cleanupDetachedConnection();
                return;
            }

            // An anchor no longer selected by the cannon is removed without dropping its item.
            if (!cannon.isSelectedRopeAnchor(this.worldPosition)) {
                removeAnchorBlock();
                return;
            }
        }

        // Once a rope exists, only attachment is monitored and no further creation attempts are
        // made.
        if (this.ropeCreated) {
            tickCreatedRope();
            return;
        }

        // After the cap the anchor stays in place idle; only the support, source or selection
        // checks above can still remove it.
        if (this.linkAttempts >= MAX_LINK_ATTEMPTS) {
            return;
        }

        // Paces attempts: one call, then RETRY_INTERVAL_TICKS skipped ticks.
        if (this.retryCooldown > 0) {
            this.retryCooldown--;
            return;
        }

        this.retryCooldown = RETRY_INTERVAL_TICKS;
        tryCreateRopeNow();
    }

    /**
     * Attachment resets the detach count and ends the warm-up. Before the first seen attachment
     * the warm-up is spent first; after that, detached ticks count up and the third one in a row
     * triggers cleanup, e.g. attached, then unattached for ticks 1, 2, 3 removes the anchor on
     * tick 3.
     */
    private void tickCreatedRope() {
        if (this.ropeHolder.isAttached()) {
            this.observedAttached = true;
            this.detachedTicks = 0;
            this.attachmentWarmupTicks = 0;
            return;
        }

        if (!this.observedAttached && this.attachmentWarmupTicks > 0) {
            this.attachmentWarmupTicks--;
            return;
        }

        this.detachedTicks++;
        if (this.detachedTicks >= DETACHED_CLEANUP_TICKS) {
            cleanupDetachedConnection();
        }
    }

    /**
     * Tells the cannon, if one is loaded at the source, that this anchor is gone before removing
     * the block; a portable source that is not a cannon gets no notice.
     */
    private void cleanupDetachedConnection() {
        if (this.level == null || this.level.isClientSide()) {
            return;
        }

        if (this.sourceCannonPos != null && this.level.hasChunkAt(this.sourceCannonPos)) {
            final BlockEntity sourceBlockEntity = this.level.getBlockEntity(this.sourceCannonPos);
            if (sourceBlockEntity instanceof HarpoonCannonBlockEntity cannon) {
                cannon.onRopeAnchorDetached(this.worldPosition);
            }
        }

        removeAnchorBlock();
    }

    /**
     * Removes the block only while it is still a harpoon anchor, so a block that has since
     * replaced it is left alone.
     */
    private void removeAnchorBlock() {
        if (this.level == null || this.level.isClientSide()) {
            return;
        }

        if (this.level.getBlockState(this.worldPosition).is(ModBlocks.HARPOON_ANCHOR.get())) {
            this.level.removeBlock(this.worldPosition, false);
        }
    }

    /**
     * Guarded by finalFailureLogged, which only setSourceCannon clears and which is not saved, so
     * it logs once per link per load.
     */
    private void logFinalFailure(final String reason) {
        if (this.finalFailureLogged) {
            return;
        }

        this.finalFailureLogged = true;
        LOGGER.warn(
                "[Galbenor's Harpoons] Anchor {} could not create a rope to cannon {}: {}",
                this.worldPosition,
                this.sourceCannonPos,
                reason
        );
    }

    @Override
    protected void read(
            final CompoundTag tag,
            final HolderLookup.Provider registries,
            final boolean clientPacket
    ) {
        // Counters absent from the tag (attempts, cooldown, failure flag) keep their in-memory
        // values, zero for a freshly created entity.
        super.read(tag, registries, clientPacket);

        this.portableSource = tag.getBoolean(TAG_PORTABLE_SOURCE);
        // A missing key yields null, matching write, which omits null positions.
        this.sourceCannonPos = tag.contains(TAG_SOURCE_CANNON)
                ? BlockPos.of(tag.getLong(TAG_SOURCE_CANNON))
                : null;
        this.supportBlockPos = tag.contains(TAG_SUPPORT_BLOCK)
                ? BlockPos.of(tag.getLong(TAG_SUPPORT_BLOCK))
                : null;
        this.ropeCreated = tag.getBoolean(TAG_ROPE_CREATED);
        this.observedAttached = tag.getBoolean(TAG_OBSERVED_ATTACHED);
        this.hasImpactAttachment = tag.getBoolean(TAG_HAS_IMPACT_ATTACHMENT);

        // Without the impact flag the offsets and direction are left as they are, the defaults for
        // a fresh entity.
        if (this.hasImpactAttachment) {
            this.physicalAttachmentOffset = new Vec3(
                    tag.getDouble(TAG_PHYSICAL_OFFSET_X),
                    tag.getDouble(TAG_PHYSICAL_OFFSET_Y),
                    tag.getDouble(TAG_PHYSICAL_OFFSET_Z)
            );
            this.impactAttachmentOffset = new Vec3(
                    tag.getDouble(TAG_IMPACT_OFFSET_X),
                    tag.getDouble(TAG_IMPACT_OFFSET_Y),
                    tag.getDouble(TAG_IMPACT_OFFSET_Z)
            );
            this.embeddedDirection = new Vec3(
                    tag.getDouble(TAG_EMBEDDED_DIRECTION_X),
                    tag.getDouble(TAG_EMBEDDED_DIRECTION_Y),
                    tag.getDouble(TAG_EMBEDDED_DIRECTION_Z)
            );
            // Renormalised on load because getVisualAttachmentPoint uses the field directly and
            // expects a unit vector.
            if (this.embeddedDirection.lengthSqr() <= MIN_DIRECTION_LENGTH_SQR) {
                this.embeddedDirection = new Vec3(0.0D, 0.0D, 1.0D);
            } else {
                this.embeddedDirection = this.embeddedDirection.normalize();
            }
        }
        // A loaded created rope gets a full warm-up; it only matters while observedAttached is
        // false, since tickCreatedRope ignores it afterwards.
        this.attachmentWarmupTicks = this.ropeCreated ? ATTACHMENT_WARMUP_TICKS : 0;
        this.detachedTicks = 0;
    }

    @Override
    protected void write(
            final CompoundTag tag,
            final HolderLookup.Provider registries,
            final boolean clientPacket
    ) {
        // The same fields are written whether or not this is a client packet.
        super.write(tag, registries, clientPacket);

        tag.putBoolean(TAG_PORTABLE_SOURCE, this.portableSource);
        if (this.sourceCannonPos != null) {
            tag.putLong(TAG_SOURCE_CANNON, this.sourceCannonPos.asLong());
        }
        if (this.supportBlockPos != null) {
            tag.putLong(TAG_SUPPORT_BLOCK, this.supportBlockPos.asLong());
        }

        tag.putBoolean(TAG_HAS_IMPACT_ATTACHMENT, this.hasImpactAttachment);
        // Impact values are written only with the flag set, matching the guarded branch in read.
        if (this.hasImpactAttachment) {
            tag.putDouble(TAG_PHYSICAL_OFFSET_X, this.physicalAttachmentOffset.x);
            tag.putDouble(TAG_PHYSICAL_OFFSET_Y, this.physicalAttachmentOffset.y);
            tag.putDouble(TAG_PHYSICAL_OFFSET_Z, this.physicalAttachmentOffset.z);
            tag.putDouble(TAG_IMPACT_OFFSET_X, this.impactAttachmentOffset.x);
            tag.putDouble(TAG_IMPACT_OFFSET_Y, this.impactAttachmentOffset.y);
            tag.putDouble(TAG_IMPACT_OFFSET_Z, this.impactAttachmentOffset.z);
            tag.putDouble(TAG_EMBEDDED_DIRECTION_X, this.embeddedDirection.x);
            tag.putDouble(TAG_EMBEDDED_DIRECTION_Y, this.embeddedDirection.y);
            tag.putDouble(TAG_EMBEDDED_DIRECTION_Z, this.embeddedDirection.z);
        }
        tag.putBoolean(TAG_ROPE_CREATED, this.ropeCreated);
        tag.putBoolean(TAG_OBSERVED_ATTACHED, this.observedAttached);
    }
}

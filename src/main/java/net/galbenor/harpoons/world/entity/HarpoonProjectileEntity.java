/*
 * Runs a harpoon projectile from launch to impact and settles each hit one of three ways. An
 * explosive harpoon detonates. An untethered harpoon embeds at the struck block and becomes
 * pickupable. A tethered harpoon places an anchor block next to the struck face and hands its rope
 * source and impact data to that block's entity. State that clients need (tether source, embed
 * flag and direction, explosive, portable source, roll) lives in synced entity data and is
 * mirrored to NBT on save and load. The anchorCreated flag makes impact handling run at most once
 * per entity. preparePortableShot and prepareHandThrown each reset pickup, physics and that flag
 * for a new shot.
 */
package net.galbenor.harpoons.world.entity;

import dev.ryanhcode.sable.Sable;
import dev.ryanhcode.sable.sublevel.SubLevel;
import dev.simulated_team.simulated.content.blocks.rope.RopeStrandHolderBlockEntity;

import java.util.Optional;

import net.galbenor.harpoons.config.HarpoonsServerConfig;
import net.galbenor.harpoons.registry.ModBlocks;
import net.galbenor.harpoons.registry.ModItems;
import net.galbenor.harpoons.world.block.HarpoonAnchorBlock;
import net.galbenor.harpoons.world.blockentity.HarpoonAnchorBlockEntity;
import net.galbenor.harpoons.world.blockentity.HarpoonCannonBlockEntity;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;

/**
 * Harpoon projectile. When tethered it carries the position of its rope source and places a
 * harpoon anchor on the struck block; untethered harpoons embed themselves and can be picked up,
 * and explosive harpoons detonate on impact.
 */
public final class HarpoonProjectileEntity
    extends AbstractArrow {
    /**
     * NBT keys shared by addAdditionalSaveData and readAdditionalSaveData. A key changed on one
     * side only will not be read back.
     */
    private static final String TAG_SOURCE_CANNON = "SourceCannon";
    private static final String TAG_STUCK_TICKS = "StuckTicks";
    private static final String TAG_ANCHOR_CREATED = "AnchorCreated";
    private static final String TAG_EMBEDDED = "Embedded";
    private static final String TAG_EMBEDDED_DIRECTION_X = "EmbeddedDirectionX";
    private static final String TAG_EMBEDDED_DIRECTION_Y = "EmbeddedDirectionY";
    private static final String TAG_EMBEDDED_DIRECTION_Z = "EmbeddedDirectionZ";
    private static final String TAG_RETRIEVABLE = "Retrievable";
    private static final String TAG_EXPLOSIVE = "Explosive";
    private static final String TAG_PORTABLE_SOURCE = "PortableSource";
    private static final String TAG_LAUNCH_ROLL = "LaunchRoll";
    /**
     * Counted against tickCount in tick(). A harpoon that is not embedded is discarded on the
     * server after 120 ticks, which is six seconds at 20 ticks per second.
     */
    private static final int MAX_FLIGHT_TICKS = 120;
    /**
     * Limit for the stuckTicks counter in tickDespawn. 6000 ticks is five minutes at 20 ticks per
     * second.
     */
    private static final int MAX_STUCK_TICKS = 6_000;
    /**
     * A squared length of 1e-6 is a length of 0.001. Directions shorter than that count as
     * unusable and fall back to +Z.
     */
    private static final double MIN_DIRECTION_LENGTH_SQR = 1.0E-6D;
    /**
     * Used by freezeAtImpact to pull the position 0.08 blocks back along the flight direction from
     * the hit point.
     */
    private static final double IMPACT_BACKOFF = 0.08D;
    /**
     * Untethered hits move the harpoon 0.42 blocks against its flight direction. For example, a
     * harpoon moving along +Z that hits at z = 10 ends up at z = 9.58.
     */
    private static final double HAND_THROWN_EMBED_DEPTH = 0.42D;

    /**
     * An empty value means untethered. A present value is the rope source position, either a
     * cannon or a portable rope holder.
     */
    private static final EntityDataAccessor<Optional<BlockPos>> DATA_SOURCE_CANNON =
        SynchedEntityData.defineId(
            HarpoonProjectileEntity.class,
            EntityDataSerializers.OPTIONAL_BLOCK_POS
        );

    /**
     * The embed flag and direction components are synced so clients can orient the stuck harpoon.
     */
    private static final EntityDataAccessor<Boolean> DATA_EMBEDDED =
        SynchedEntityData.defineId(HarpoonProjectileEntity.class, EntityDataSerializers.BOOLEAN);

    private static final EntityDataAccessor<Float> DATA_EMBEDDED_DIRECTION_X =
        SynchedEntityData.defineId(HarpoonProjectileEntity.class, EntityDataSerializers.FLOAT);

    private static final EntityDataAccessor<Float> DATA_EMBEDDED_DIRECTION_Y =
        SynchedEntityData.defineId(HarpoonProjectileEntity.class, EntityDataSerializers.FLOAT);

    private static final EntityDataAccessor<Float> DATA_EMBEDDED_DIRECTION_Z =
        SynchedEntityData.defineId(HarpoonProjectileEntity.class, EntityDataSerializers.FLOAT);

    private static final EntityDataAccessor<Boolean> DATA_EXPLOSIVE =
        SynchedEntityData.defineId(HarpoonProjectileEntity.class, EntityDataSerializers.BOOLEAN);

    private static final EntityDataAccessor<Boolean> DATA_PORTABLE_SOURCE =
        SynchedEntityData.defineId(HarpoonProjectileEntity.class, EntityDataSerializers.BOOLEAN);

    private static final EntityDataAccessor<Float> DATA_LAUNCH_ROLL =
        SynchedEntityData.defineId(HarpoonProjectileEntity.class, EntityDataSerializers.FLOAT);

    /**
     * Advanced only in tickDespawn and persisted, so the despawn countdown survives a reload.
     */
    private int stuckTicks;
    /**
     * One-shot guard. It is set once an impact has been resolved by embedding, detonating or
     * anchoring, and onHitBlock and detonate check it.
     */
    private boolean anchorCreated;

    public HarpoonProjectileEntity(
        EntityType<? extends HarpoonProjectileEntity> type,
        Level level
    ) {
        super(type, level);
        // Pickup starts disallowed. Only prepareHandThrown, an untethered non-explosive
        // preparePortableShot, makeRetrievable or a loaded Retrievable tag enable it.
        this.pickup = Pickup.DISALLOWED;
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(DATA_SOURCE_CANNON, Optional.empty());
        builder.define(DATA_EMBEDDED, false);
        builder.define(DATA_EMBEDDED_DIRECTION_X, 0.0F);
        builder.define(DATA_EMBEDDED_DIRECTION_Y, 0.0F);
        // The Z default of 1 makes an unset direction read as +Z rather than a zero vector.
        builder.define(DATA_EMBEDDED_DIRECTION_Z, 1.0F);
        builder.define(DATA_EXPLOSIVE, false);
        builder.define(DATA_PORTABLE_SOURCE, false);
        builder.define(DATA_LAUNCH_ROLL, 0.0F);
    }

    public void setSourceCannon(BlockPos sourceCannon) {
        // immutable() keeps a mutable BlockPos passed by the caller from changing the stored
        // source later.
        this.entityData.set(DATA_SOURCE_CANNON, Optional.of(sourceCannon.immutable()));
    }

    public Optional<BlockPos> getSourceCannon() {
        return this.entityData.get(DATA_SOURCE_CANNON);
    }

    public void clearSourceCannon() {
        this.entityData.set(DATA_SOURCE_CANNON, Optional.empty());
    }

    public void setLaunchRollDegrees(float launchRollDegrees) {
        // Wraps to the range -180..180, so for example 270 becomes -90.
        this.entityData.set(DATA_LAUNCH_ROLL, Mth.wrapDegrees(launchRollDegrees));
    }

    public float getLaunchRollDegrees() {
        return this.entityData.get(DATA_LAUNCH_ROLL);
    }

    public void setExplosive(boolean explosive) {
        this.entityData.set(DATA_EXPLOSIVE, explosive);
        if (explosive) {
            // Turning explosive on forces pickup off. Turning it off leaves pickup as it was.
            this.pickup = Pickup.DISALLOWED;
        }
    }

    public boolean isExplosive() {
        return this.entityData.get(DATA_EXPLOSIVE);
    }

    public boolean isPortableSource() {
        return this.entityData.get(DATA_PORTABLE_SOURCE);
    }

    public void preparePortableShot(BlockPos ropeSource, boolean explosive) {
        // A shot is tethered only if it is not explosive and has a rope source. An explosive shot
        // given a source therefore has its source cleared.
        boolean tethered = !explosive && ropeSource != null;
        if (tethered) {
            this.setSourceCannon(ropeSource);
        } else {
            this.clearSourceCannon();
        }
        this.entityData.set(DATA_PORTABLE_SOURCE, tethered);
        this.setExplosive(explosive);
        this.setLaunchRollDegrees(0.0F);
        // Only an untethered, non-explosive portable shot can be picked up.
        this.pickup = explosive || tethered ? Pickup.DISALLOWED : Pickup.ALLOWED;
        // Clears the frozen state an earlier impact may have set, so the entity flies under
        // gravity again.
        this.setNoGravity(false);
        this.noPhysics = false;
        this.inGround = false;
        this.anchorCreated = false;
    }

    /**
     * Leaves the explosive and portable-source flags as they are. On a fresh entity both are false
     * by their synced defaults.
     */
    public void prepareHandThrown() {
        this.clearSourceCannon();
        this.setLaunchRollDegrees(0.0F);
        this.pickup = Pickup.ALLOWED;
        this.setNoGravity(false);
        this.noPhysics = false;
        this.inGround = false;
        this.anchorCreated = false;
    }

    public boolean isEmbedded() {
        return this.entityData.get(DATA_EMBEDDED);
    }

    /**
     * Retrievability is read from the pickup mode alone, and that is what gets saved under
     * Retrievable.
     */
    public boolean isRetrievable() {
        return this.pickup == Pickup.ALLOWED;
    }

    /**
     * Direction the harpoon points while embedded, in the space of the struck sub-level.
     * Falls back to +Z when no usable direction is stored.
     */
    public Vec3 getEmbeddedDirection() {
        Vec3 direction = new Vec3(
            this.entityData.get(DATA_EMBEDDED_DIRECTION_X),
            this.entityData.get(DATA_EMBEDDED_DIRECTION_Y),
            this.entityData.get(DATA_EMBEDDED_DIRECTION_Z)
        );
        // For example, a stored (0, 0, 0) returns (0, 0, 1).
        if (direction.lengthSqr() <= MIN_DIRECTION_LENGTH_SQR) {
            return new Vec3(0.0D, 0.0D, 1.0D);
        }
        return direction.normalize();
    }

    /**
     * Marks the harpoon embedded, stores the unit direction, and derives yaw as atan2(x, z) and
     * pitch as asin(y). For example, direction (1, 0, 0) gives yaw 90 and pitch 0. The
     * previous-rotation fields are set too, so the rotation is not blended from the old angle.
     */
    private void setEmbeddedDirection(Vec3 incomingMovement) {
        Vec3 direction = incomingMovement.lengthSqr() > MIN_DIRECTION_LENGTH_SQR
            ? incomingMovement.normalize()
            : new Vec3(0.0D, 0.0D, 1.0D);

        this.entityData.set(DATA_EMBEDDED, true);
        this.entityData.set(DATA_EMBEDDED_DIRECTION_X, (float) direction.x);
        this.entityData.set(DATA_EMBEDDED_DIRECTION_Y, (float) direction.y);
        this.entityData.set(DATA_EMBEDDED_DIRECTION_Z, (float) direction.z);

        float yaw = (float) Math.toDegrees(Math.atan2(direction.x, direction.z));
        float pitch = (float) Math.toDegrees(Math.asin(direction.y));
        this.setYRot(yaw);
        this.setXRot(pitch);
        this.yRotO = yaw;
        this.xRotO = pitch;
    }

    /**
     * Clearing the source is what lets the checks in playerTouch and tryPickup pass. The rest
     * freezes the harpoon in place.
     */
    public void makeRetrievable() {
        this.pickup = Pickup.ALLOWED;
        this.clearSourceCannon();
        this.setDeltaMovement(Vec3.ZERO);
        this.setNoGravity(true);
        this.noPhysics = true;
        this.inGround = true;
    }

    @Override
    public void playerTouch(Player player) {
        // A tethered harpoon ignores player contact even if its pickup mode allows it.
        if (this.getSourceCannon().isPresent()) {
            return;
        }
        if (!this.isRetrievable()) {
            return;
        }
        super.playerTouch(player);
    }

    @Override
    protected boolean tryPickup(Player player) {
        // Uses the same two checks as playerTouch before deferring to the standard arrow pickup.
        return this.getSourceCannon().isEmpty()
            && this.isRetrievable()
            && super.tryPickup(player);
    }

    @Override
    protected ItemStack getDefaultPickupItem() {
        return new ItemStack(ModItems.HARPOON.get());
    }

    @Override
    protected double getDefaultGravity() {
        return HarpoonsServerConfig.HARPOON_GRAVITY.get();
    }

    @Override
    protected SoundEvent getDefaultHitGroundSoundEvent() {
        return SoundEvents.TRIDENT_HIT_GROUND;
    }

    @Override
    protected void onHitBlock(BlockHitResult hitResult) {
        // Motion and the containing sub-level are read before the superclass handling, so later
        // steps use the velocity and space from just before impact.
        Vec3 incomingMovement = this.getDeltaMovement();
        SubLevel projectileSubLevel = Sable.HELPER.getContaining(this);
        super.onHitBlock(hitResult);

        // Impact logic runs only on the server and only once, guarded by anchorCreated.
        if (this.level().isClientSide || this.anchorCreated) {
            return;
        }
        if (!(this.level() instanceof ServerLevel serverLevel)) {
            return;
        }

        // Explosive is checked first, so an explosive harpoon never embeds or anchors.
        if (this.isExplosive()) {
            this.detonate(serverLevel);
            return;
        }

        if (this.getSourceCannon().isEmpty()) {
            // Queried again after the superclass call and compared with the sub-level captured
            // before impact, to decide whether the direction needs converting.
            SubLevel targetSubLevel = Sable.HELPER.getContaining(this);
            Vec3 embeddedDirection = convertDirectionIntoTargetSpace(
                incomingMovement,
                projectileSubLevel,
                targetSubLevel
            );
            this.setEmbeddedDirection(embeddedDirection);
            // A world hit offsets from the exact hit location. A sub-level hit offsets from the
            // entity's current position instead.
            if (targetSubLevel == null) {
                Vec3 embeddedPosition = hitResult.getLocation()
                    .subtract(embeddedDirection.scale(HAND_THROWN_EMBED_DEPTH));
                this.setPos(embeddedPosition.x, embeddedPosition.y, embeddedPosition.z);
            } else {
                Vec3 embeddedPosition = this.position()
                    .subtract(embeddedDirection.scale(HAND_THROWN_EMBED_DEPTH));
                this.setPos(embeddedPosition.x, embeddedPosition.y, embeddedPosition.z);
            }
            // Makes the embedded harpoon pickupable and sets the guard, so repeated block hits do
            // nothing.
            this.makeRetrievable();
            this.anchorCreated = true;
            return;
        }

        // Only tethered, non-explosive harpoons reach this point.
        this.createHarpoonAnchor(serverLevel, hitResult, incomingMovement, projectileSubLevel);
    }

    @Override
    protected void onHitEntity(EntityHitResult hitResult) {
        // Non-explosive harpoons use the standard arrow entity-hit handling.
        if (!this.isExplosive()) {
            super.onHitEntity(hitResult);
            return;
        }

        if (this.level() instanceof ServerLevel serverLevel) {
            // Moves to the hit point so the blast is centred where the entity was struck.
            this.setPos(hitResult.getLocation());
            this.detonate(serverLevel);
        }
    }

    private void detonate(ServerLevel serverLevel) {
        // Guards against a second detonation from a repeat hit, or after the entity has already
        // been removed.
        if (this.anchorCreated || this.isRemoved()) {
            return;
        }

        // Set before the explosion so this entity cannot detonate twice.
        this.anchorCreated = true;
        serverLevel.explode(
            this,
            this.getX(),
            this.getY(),
            this.getZ(),
            HarpoonsServerConfig.EXPLOSION_POWER.get().floatValue(),
            HarpoonsServerConfig.EXPLOSION_DAMAGES_BLOCKS.get()
                ? Level.ExplosionInteraction.TNT
                : Level.ExplosionInteraction.NONE
        );
        this.discard();
    }

    /**
     * Normalises the incoming motion, falling back to +Z. If the target sits in a different
     * sub-level than the projectile did, the target pose's inverse normal transform turns the
     * direction into that sub-level's local space. The length is checked again after the
     * transform, and +Z is the fallback.
     */
    private static Vec3 convertDirectionIntoTargetSpace(
        Vec3 incomingMovement,
        SubLevel projectileSubLevel,
        SubLevel targetSubLevel
    ) {
        Vec3 direction = incomingMovement.lengthSqr() > MIN_DIRECTION_LENGTH_SQR
            ? incomingMovement.normalize()
            : new Vec3(0.0D, 0.0D, 1.0D);

        if (targetSubLevel != null && targetSubLevel != projectileSubLevel) {
            direction = targetSubLevel.logicalPose().transformNormalInverse(direction);
        }
        if (direction.lengthSqr() <= MIN_DIRECTION_LENGTH_SQR) {
            return new Vec3(0.0D, 0.0D, 1.0D);
        }
        return direction.normalize();
    }

    private void freezeAtImpact(
        BlockHitResult hitResult,
        Vec3 embeddedDirection,
        boolean hitSubLevel
    ) {
        // Only world hits move the position back along the direction. Sub-level hits keep the
        // current position.
        if (!hitSubLevel) {
            Vec3 embeddedPosition = hitResult.getLocation().subtract(embeddedDirection.scale(IMPACT_BACKOFF));
            this.setPos(embeddedPosition.x, embeddedPosition.y, embeddedPosition.z);
        }
        this.setDeltaMovement(Vec3.ZERO);
        this.setNoGravity(true);
        this.noPhysics = true;
        this.inGround = true;
    }

    /**
     * On every failure path before anchoring, the harpoon is not discarded and anchorCreated stays
     * false, so a later block hit can run this again. Any anchor block already placed is removed
     * and the owner gets a message.
     */
    private void createHarpoonAnchor(
        ServerLevel serverLevel,
        BlockHitResult hitResult,
        Vec3 incomingMovement,
        SubLevel projectileSubLevel
    ) {
        Optional<BlockPos> sourceCannon = this.getSourceCannon();
        if (sourceCannon.isEmpty()) {
            this.displayImpactMessage("Harpoon has no source cannon");
            return;
        }

        // Targets the cell on the struck face. For example, hitting the top face of the block at
        // (0, 64, 0) targets (0, 65, 0).
        BlockPos anchorPos = hitResult.getBlockPos().relative(hitResult.getDirection());
        BlockState existingState = serverLevel.getBlockState(anchorPos);
        // Only an air cell is accepted, so no existing block is replaced.
        if (!existingState.isAir()) {
            this.displayImpactMessage("Cannot attach rope: anchor space is occupied");
            return;
        }

        BlockState anchorState = ModBlocks.HARPOON_ANCHOR.get()
            .defaultBlockState()
            .setValue(HarpoonAnchorBlock.FACING, hitResult.getDirection());

        // UPDATE_ALL notifies neighbours and sends the change to clients.
        boolean placed = serverLevel.setBlock(anchorPos, anchorState, Block.UPDATE_ALL);
        if (!placed) {
            this.displayImpactMessage("Could not place harpoon anchor");
            return;
        }

        BlockEntity blockEntity = serverLevel.getBlockEntity(anchorPos);
        if (blockEntity instanceof HarpoonAnchorBlockEntity anchor) {
            BlockEntity sourceBlockEntity = serverLevel.getBlockEntity(sourceCannon.get());
            // cannon stays null when the source is not a harpoon cannon, which is the expected
            // case for portable shots.
            HarpoonCannonBlockEntity cannon = sourceBlockEntity instanceof HarpoonCannonBlockEntity foundCannon
                ? foundCannon
                : null;
            // A fixed shot needs a harpoon cannon at the source. A portable shot needs a rope
            // strand holder there. If the requirement is not met, the placed anchor is undone.
            if (!this.isPortableSource() && cannon == null) {
                serverLevel.removeBlock(anchorPos, false);
                this.displayImpactMessage("Could not find the source cannon");
                return;
            }
            if (this.isPortableSource() && !(sourceBlockEntity instanceof RopeStrandHolderBlockEntity)) {
                serverLevel.removeBlock(anchorPos, false);
                this.displayImpactMessage("The selected rope start is no longer valid");
                return;
            }

            // Same conversion as convertDirectionIntoTargetSpace, except the target sub-level is
            // taken from the placed anchor block entity.
            Vec3 targetDirection = incomingMovement.lengthSqr() > MIN_DIRECTION_LENGTH_SQR
                ? incomingMovement.normalize()
                : new Vec3(0.0D, 0.0D, 1.0D);
            SubLevel targetSubLevel = Sable.HELPER.getContaining(anchor);
            if (targetSubLevel != null && targetSubLevel != projectileSubLevel) {
                targetDirection = targetSubLevel.logicalPose()
                    .transformNormalInverse(targetDirection)
                    .normalize();
            }

            // Only a real cannon is told which anchor it now points at.
            if (cannon != null) {
                cannon.selectRopeAnchor(anchorPos);
            }
            // The anchor receives the source, its kind, the block it rests on, and the impact
            // point, face and local direction before it builds the rope.
            anchor.setSourceCannon(sourceCannon.get());
            anchor.setPortableSource(this.isPortableSource());
            anchor.setSupportBlock(hitResult.getBlockPos());
            anchor.setImpactAttachment(
                hitResult.getLocation(),
                hitResult.getDirection(),
                targetDirection
            );
            anchor.tryCreateRopeNow();

            // The anchor now stands in for the harpoon, so the projectile is removed.
            this.anchorCreated = true;
            this.discard();
            this.displayImpactMessage("Harpoon anchored; rope connecting");
            return;
        }

        // Reached when the placed block has no HarpoonAnchorBlockEntity. The block is removed
        // again.
        serverLevel.removeBlock(anchorPos, false);
        this.displayImpactMessage("Harpoon anchor block entity was missing");
    }

    /**
     * Shown in the action bar, and only when the owner is a server player. Otherwise the message
     * is dropped.
     */
    private void displayImpactMessage(String message) {
        if (this.getOwner() instanceof ServerPlayer player) {
            player.displayClientMessage(Component.literal(message), true);
        }
    }

    /**
     * The embedded freeze is applied both before and after the superclass tick, so motion or
     * gravity from that tick cannot move a stuck harpoon.
     */
    @Override
    public void tick() {
        if (this.isEmbedded()) {
            this.setDeltaMovement(Vec3.ZERO);
            this.setNoGravity(true);
            this.noPhysics = true;
            this.inGround = true;
        }

        super.tick();
        if (this.isEmbedded()) {
            this.setDeltaMovement(Vec3.ZERO);
            this.setNoGravity(true);
            this.noPhysics = true;
            this.inGround = true;
        }
        if (this.level().isClientSide) {
            return;
        }

        // Flight timeout, server only. It counts every tick since spawn, so a harpoon that never
        // embeds is removed after MAX_FLIGHT_TICKS.
        if (!this.isEmbedded() && this.tickCount >= MAX_FLIGHT_TICKS) {
            this.discard();
        }
    }

    /**
     * The counter advances only for retrievable or untethered harpoons. A tethered harpoon that is
     * not retrievable never despawns through this path.
     */
    @Override
    protected void tickDespawn() {
        if (this.isRetrievable() || this.getSourceCannon().isEmpty()) {
            this.stuckTicks++;
            if (this.stuckTicks >= MAX_STUCK_TICKS) {
                this.discard();
            }
        }
    }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        // The source is stored as a packed long and omitted when untethered. The read side treats
        // an absent key as untethered.
        this.getSourceCannon().ifPresent(sourceCannon -> tag.putLong(
            TAG_SOURCE_CANNON,
            sourceCannon.asLong()
        ));
        tag.putInt(TAG_STUCK_TICKS, this.stuckTicks);
        tag.putBoolean(TAG_ANCHOR_CREATED, this.anchorCreated);
        tag.putBoolean(TAG_EMBEDDED, this.isEmbedded());
        // Saves the normalised direction, or +Z when none is usable.
        Vec3 embeddedDirection = this.getEmbeddedDirection();
        tag.putDouble(TAG_EMBEDDED_DIRECTION_X, embeddedDirection.x);
        tag.putDouble(TAG_EMBEDDED_DIRECTION_Y, embeddedDirection.y);
        tag.putDouble(TAG_EMBEDDED_DIRECTION_Z, embeddedDirection.z);
        tag.putBoolean(TAG_RETRIEVABLE, this.isRetrievable());
        tag.putBoolean(TAG_EXPLOSIVE, this.isExplosive());
        tag.putBoolean(TAG_PORTABLE_SOURCE, this.isPortableSource());
        tag.putFloat(TAG_LAUNCH_ROLL, this.getLaunchRollDegrees());
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        if (tag.contains(TAG_SOURCE_CANNON)) {
            this.setSourceCannon(BlockPos.of(tag.getLong(TAG_SOURCE_CANNON)));
        } else {
            this.clearSourceCannon();
        }
        this.stuckTicks = tag.getInt(TAG_STUCK_TICKS);
        this.anchorCreated = tag.getBoolean(TAG_ANCHOR_CREATED);
        // The direction is restored only for embedded harpoons. setEmbeddedDirection also sets the
        // embedded flag and rotation.
        if (tag.getBoolean(TAG_EMBEDDED)) {
            this.setEmbeddedDirection(new Vec3(
                tag.getDouble(TAG_EMBEDDED_DIRECTION_X),
                tag.getDouble(TAG_EMBEDDED_DIRECTION_Y),
                tag.getDouble(TAG_EMBEDDED_DIRECTION_Z)
            ));
        }
        // Pickup is set before setExplosive, so a saved explosive harpoon always loads as not
        // pickupable.
        this.pickup = tag.getBoolean(TAG_RETRIEVABLE) ? Pickup.ALLOWED : Pickup.DISALLOWED;
        this.setExplosive(tag.getBoolean(TAG_EXPLOSIVE));
        // Written directly, so loading does not run preparePortableShot's side effects.
        this.entityData.set(DATA_PORTABLE_SOURCE, tag.getBoolean(TAG_PORTABLE_SOURCE));
        // A missing roll key defaults to 0.
        this.setLaunchRollDegrees(tag.contains(TAG_LAUNCH_ROLL) ? tag.getFloat(TAG_LAUNCH_ROLL) : 0.0F);
        // Re-applies the frozen physics so an embedded harpoon stays put on its first tick after
        // loading.
        if (this.isEmbedded()) {
            this.setDeltaMovement(Vec3.ZERO);
            this.setNoGravity(true);
            this.noPhysics = true;
            this.inGround = true;
        }
    }
}

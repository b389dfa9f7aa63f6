// Stand-in for Minecraft's AbstractArrow (with Projectile's owner and shooting): flight, hits, sticking and pickup.
package net.minecraft.world.entity.projectile;

import java.util.UUID;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public abstract class AbstractArrow extends Entity {
    public Pickup pickup = Pickup.DISALLOWED;
    protected boolean inGround;
    private UUID ownerId;
    private double baseDamage = 2.0D;
    private boolean critArrow;
    private int life;

    protected AbstractArrow(EntityType<? extends AbstractArrow> type, Level level) {
        super(type, level);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
    }

    public void setOwner(Entity owner) {
        this.ownerId = owner == null ? null : owner.getUUID();
    }

    public Entity getOwner() {
        if (ownerId == null) {
            return null;
        }
        Entity owner = level().getEntity(ownerId);
        if (owner == null && level() instanceof net.minecraft.server.level.ServerLevel serverLevel) {
            return serverLevel.getServer().getPlayerList().getPlayer(ownerId);
        }
        return owner;
    }

    public void setBaseDamage(double baseDamage) {
        this.baseDamage = baseDamage;
    }

    public void setCritArrow(boolean critArrow) {
        this.critArrow = critArrow;
    }

    protected abstract ItemStack getDefaultPickupItem();

    protected double getDefaultGravity() {
        return 0.05D;
    }

    protected SoundEvent getDefaultHitGroundSoundEvent() {
        return SoundEvents.TRIDENT_HIT_GROUND;
    }

    public void shoot(double x, double y, double z, float velocity, float inaccuracy) {
        Vec3 direction = new Vec3(x, y, z).normalize().add(
                random.nextGaussian() * 0.0075D * inaccuracy,
                random.nextGaussian() * 0.0075D * inaccuracy,
                random.nextGaussian() * 0.0075D * inaccuracy);
        Vec3 motion = direction.scale(velocity);
        setDeltaMovement(motion);
        setYRot((float) Math.toDegrees(Math.atan2(motion.x, motion.z)));
        setXRot((float) Math.toDegrees(Math.atan2(motion.y, Math.sqrt(motion.x * motion.x + motion.z * motion.z))));
        yRotO = getYRot();
        xRotO = getXRot();
    }

    public void shootFromRotation(Entity shooter, float pitch, float yaw, float roll, float velocity, float inaccuracy) {
        // The shooter is unused; Minecraft adds the shooter's own motion to the arrow's, without
        // the vertical part when the shooter is on the ground.
        double x = -Math.sin(Math.toRadians(yaw)) * Math.cos(Math.toRadians(pitch));
        double y = -Math.sin(Math.toRadians(pitch + roll));
        double z = Math.cos(Math.toRadians(yaw)) * Math.cos(Math.toRadians(pitch));
        shoot(x, y, z, velocity, inaccuracy);
    }

    @Override
    public void tick() {
        super.tick();
        // Once stuck the arrow stays put even if its block is removed; Minecraft lets it fall
        // again when no block is around it.
        if (inGround) {
            if (!level().isClientSide) {
                tickDespawn();
            }
            return;
        }

        Vec3 from = position();
        Vec3 to = from.add(getDeltaMovement());
        if (!noPhysics) {
            BlockHitResult blockHit = level().clip(new ClipContext(from, to, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this));
            if (blockHit.getType() != HitResult.Type.MISS) {
                to = blockHit.getLocation();
            }
            EntityHitResult entityHit = findHitEntity(from, to);
            if (entityHit != null) {
                onHitEntity(entityHit);
            } else if (blockHit.getType() != HitResult.Type.MISS) {
                onHitBlock(blockHit);
            }
            if (isRemoved() || inGround) {
                return;
            }
        }

        Vec3 motion = getDeltaMovement();
        setPos(from.add(motion));
        motion = motion.scale(0.99D);
        if (!isNoGravity()) {
            motion = motion.add(0.0D, -getDefaultGravity(), 0.0D);
        }
        setDeltaMovement(motion);
    }

    private EntityHitResult findHitEntity(Vec3 from, Vec3 to) {
        Entity owner = getOwner();
        EntityHitResult nearest = null;
        double best = Double.MAX_VALUE;
        AABB swept = getBoundingBox().inflate(1.0D).move(to.subtract(from).scale(0.5D)).inflate(to.subtract(from).length());
        for (Entity entity : level().getEntities(this, swept)) {
            // The owner is never hit here; Minecraft skips the owner only until the arrow has left
            // the owner's box.
            if (!entity.isPickable() || entity == owner) {
                continue;
            }
            var hit = entity.getBoundingBox().inflate(0.3D).clip(from, to);
            if (hit.isPresent() && hit.get().distanceToSqr(from) < best) {
                best = hit.get().distanceToSqr(from);
                nearest = new EntityHitResult(entity, hit.get());
            }
        }
        return nearest;
    }

    /** Sticks in the block at the hit point. */
    protected void onHitBlock(BlockHitResult hitResult) {
        Vec3 motion = getDeltaMovement();
        setPos(hitResult.getLocation().subtract(motion.normalize().scale(0.05D)));
        setDeltaMovement(Vec3.ZERO);
        inGround = true;
        critArrow = false;
        // Pitch is fixed at 1; Minecraft varies it randomly for each hit.
        level().playSound(null, getX(), getY(), getZ(), getDefaultHitGroundSoundEvent(), SoundSource.BLOCKS, 1.0F, 1.0F);
    }

    /** Damages the entity by speed times base damage and is used up. */
    protected void onHitEntity(EntityHitResult hitResult) {
        // Damage is not rounded up and the crit flag adds nothing; Minecraft takes the ceiling,
        // adds a random crit bonus, and bounces the arrow off instead of discarding it when the
        // hit fails.
        float damage = (float) (getDeltaMovement().length() * baseDamage);
        hitResult.getEntity().hurt(damage);
        discard();
    }

    protected void tickDespawn() {
        if (++life >= 1200) {
            discard();
        }
    }

    protected ItemStack getPickupItem() {
        return getDefaultPickupItem();
    }

    protected boolean tryPickup(Player player) {
        return switch (pickup) {
            case ALLOWED -> player.getInventory().add(getPickupItem());
            case CREATIVE_ONLY -> player.getAbilities().instabuild;
            case DISALLOWED -> false;
        };
    }

    @Override
    public void playerTouch(Player player) {
        if (!level().isClientSide && (inGround || noPhysics) && tryPickup(player)) {
            discard();
        }
    }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        tag.putBoolean("inGround", inGround);
        tag.putByte("pickup", (byte) pickup.ordinal());
        tag.putDouble("damage", baseDamage);
        tag.putBoolean("crit", critArrow);
        if (ownerId != null) {
            tag.putUUID("Owner", ownerId);
        }
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        inGround = tag.getBoolean("inGround");
        pickup = Pickup.values()[tag.getByte("pickup")];
        baseDamage = tag.getDouble("damage");
        critArrow = tag.getBoolean("crit");
        ownerId = tag.hasUUID("Owner") ? tag.getUUID("Owner") : null;
    }

    public enum Pickup {
        DISALLOWED, ALLOWED, CREATIVE_ONLY
    }
}

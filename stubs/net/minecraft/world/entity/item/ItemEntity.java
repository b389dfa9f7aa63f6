// Stand-in for Minecraft's ItemEntity: a dropped stack that falls and is picked up by touch.
package net.minecraft.world.entity.item;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class ItemEntity extends Entity {
    public static final EntityType<ItemEntity> TYPE = EntityType.Builder.<ItemEntity>of(ItemEntity::new,
            net.minecraft.world.entity.MobCategory.MISC).sized(0.25F, 0.25F).build("minecraft:item");

    private ItemStack item = ItemStack.EMPTY;
    private int pickupDelay;

    private ItemEntity(EntityType<ItemEntity> type, Level level) {
        super(type, level);
    }

    public ItemEntity(Level level, double x, double y, double z, ItemStack stack) {
        this(TYPE, level);
        moveTo(x, y, z);
        this.item = stack;
    }

    @Override
    protected void defineSynchedData(net.minecraft.network.syncher.SynchedEntityData.Builder builder) {
    }

    public ItemStack getItem() {
        return item;
    }

    public void setDefaultPickUpDelay() {
        pickupDelay = 10;
    }

    @Override
    public void tick() {
        super.tick();
        if (pickupDelay > 0) {
            pickupDelay--;
        }
        Vec3 motion = getDeltaMovement().add(0.0D, -0.04D, 0.0D);
        // A blocked step cancels the whole move and zeroes motion, where Minecraft moves up to the
        // obstacle; items here also never merge or despawn.
        if (level().noCollision(this, getBoundingBox().move(motion))) {
            setPos(position().add(motion));
            setDeltaMovement(motion.scale(0.98D));
        } else {
            setDeltaMovement(Vec3.ZERO);
        }
    }

    @Override
    public void playerTouch(Player player) {
        if (pickupDelay == 0 && !item.isEmpty() && player.getInventory().add(item)) {
            discard();
        }
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        tag.put("Item", item.saveOptional(net.minecraft.core.HolderLookup.Provider.INSTANCE));
        tag.putInt("PickupDelay", pickupDelay);
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        item = ItemStack.parseOptional(net.minecraft.core.HolderLookup.Provider.INSTANCE, tag.getCompound("Item"));
        pickupDelay = tag.getInt("PickupDelay");
    }
}

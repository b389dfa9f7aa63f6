/*
 * Holds a handheld harpoon cannon that has been placed as a block. setStoredCannon copies the
 * item's ammo state and damage in, loadAmmo can fill an empty cannon, and createPickupStack
 * rebuilds the matching item from the stored state. Both fields are saved and synced through write
 * and read. Each mutator calls setChanged and notifyUpdate, so saves and clients see the change.
 */
package net.galbenor.harpoons.world.blockentity;

import com.simibubi.create.foundation.blockEntity.SmartBlockEntity;
import com.simibubi.create.foundation.blockEntity.behaviour.BlockEntityBehaviour;

import java.util.List;

import net.galbenor.harpoons.registry.ModBlockEntities;
import net.galbenor.harpoons.registry.ModItems;
import net.galbenor.harpoons.world.item.HandheldHarpoonCannonItem;
import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;

public final class HandheldHarpoonCannonBlockEntity extends SmartBlockEntity {
    private static final String TAG_AMMO = "Ammo";
    private static final String TAG_DAMAGE = "Damage";

    /**
     * Constant names are written to NBT, so renaming one makes existing saved data read back as
     * EMPTY.
     */
    public enum AmmoType {
        EMPTY,
        REGULAR,
        EXPLOSIVE
    }

    private AmmoType ammoType = AmmoType.EMPTY;
    private int storedDamage;

    public HandheldHarpoonCannonBlockEntity(final BlockPos pos, final BlockState blockState) {
        super(ModBlockEntities.HANDHELD_HARPOON_CANNON.get(), pos, blockState);
    }

    /**
     * Registers no Create behaviours; the entity only holds data.
     */
    @Override
    public void addBehaviours(final List<BlockEntityBehaviour> behaviours) {
    }

    public AmmoType getAmmoType() {
        return ammoType;
    }

    public boolean hasAmmo() {
        return ammoType != AmmoType.EMPTY;
    }

    public void setStoredCannon(final ItemStack stack) {
        if (stack.getItem() instanceof HandheldHarpoonCannonItem cannonItem) {
            // Maps the item's ammo enum to this one constant by constant; adding a constant to
            // either enum needs a matching case here.
            this.ammoType = switch (cannonItem.getAmmoType()) {
                case EMPTY -> AmmoType.EMPTY;
                case REGULAR -> AmmoType.REGULAR;
                case EXPLOSIVE -> AmmoType.EXPLOSIVE;
            };
        } else {
            // Any stack that is not a handheld cannon, including an empty one, is stored as
            // unloaded.
            this.ammoType = AmmoType.EMPTY;
        }

        // Damage is copied whatever the item type.
        this.storedDamage = stack.getDamageValue();
        this.setChanged();
        this.notifyUpdate();
    }

    public void loadAmmo(final AmmoType newAmmoType) {
        // Only an empty cannon can be loaded, and only with real ammo; loading a cannon that is
        // already loaded, or loading EMPTY, does nothing.
        if (this.ammoType != AmmoType.EMPTY || newAmmoType == AmmoType.EMPTY) {
            return;
        }

        this.ammoType = newAmmoType;
        this.setChanged();
        this.notifyUpdate();
    }

    public ItemStack createPickupStack() {
        final ItemStack result = switch (this.ammoType) {
            case EMPTY -> new ItemStack(ModItems.HANDHELD_HARPOON_CANNON.get());
            case REGULAR -> new ItemStack(ModItems.HANDHELD_HARPOON_CANNON_REGULAR.get());
            case EXPLOSIVE -> new ItemStack(ModItems.HANDHELD_HARPOON_CANNON_EXPLOSIVE.get());
        };

        if (result.isDamageableItem()) {
            // Clamping to max minus one keeps at least one point of durability; stored damage 250
            // on an item with max 200 gives 199.
            result.setDamageValue(Math.min(this.storedDamage, result.getMaxDamage() - 1));
        }
        return result;
    }

    @Override
    protected void write(final CompoundTag tag, final HolderLookup.Provider registries, final boolean clientPacket) {
        super.write(tag, registries, clientPacket);
        tag.putString(TAG_AMMO, this.ammoType.name());
        tag.putInt(TAG_DAMAGE, this.storedDamage);
    }

    @Override
    protected void read(final CompoundTag tag, final HolderLookup.Provider registries, final boolean clientPacket) {
        super.read(tag, registries, clientPacket);

        try {
            // An unknown or missing name makes valueOf throw, and the catch falls back to EMPTY.
            this.ammoType = AmmoType.valueOf(tag.getString(TAG_AMMO));
        } catch (final IllegalArgumentException exception) {
            this.ammoType = AmmoType.EMPTY;
        }

        // A negative stored damage value is clamped to 0.
        this.storedDamage = Math.max(0, tag.getInt(TAG_DAMAGE));
    }
}

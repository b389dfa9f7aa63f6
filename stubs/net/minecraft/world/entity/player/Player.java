// Stand-in for Minecraft's Player: inventory, abilities, messages and menus.
package net.minecraft.world.entity.player;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public abstract class Player extends LivingEntity {
    public static final EntityType<Player> TYPE = EntityType.Builder.<Player>of((type, level) -> null,
            net.minecraft.world.entity.MobCategory.MISC).sized(0.6F, 1.8F).build("minecraft:player");

    private final Inventory inventory = new Inventory(this);
    private final Abilities abilities = new Abilities();
    public AbstractContainerMenu containerMenu;

    protected Player(Level level) {
        super(TYPE, level);
    }

    public Inventory getInventory() {
        return inventory;
    }

    public Abilities getAbilities() {
        return abilities;
    }

    @Override
    public float getEyeHeight() {
        // Fixed at the standing height; Minecraft lowers the eyes to 1.27 when crouching.
        return 1.62F;
    }

    @Override
    public ItemStack getItemBySlot(EquipmentSlot slot) {
        return switch (slot) {
            case MAINHAND -> inventory.getSelected();
            case OFFHAND -> inventory.offhand.get(0);
            case FEET, LEGS, CHEST, HEAD -> inventory.armor.get(slot.ordinal() - 2);
        };
    }

    @Override
    public void setItemSlot(EquipmentSlot slot, ItemStack stack) {
        switch (slot) {
            case MAINHAND -> inventory.items.set(inventory.selected, stack);
            case OFFHAND -> inventory.offhand.set(0, stack);
            default -> inventory.armor.set(slot.ordinal() - 2, stack);
        }
    }

    /** The non-empty slots, each with its Slot number (0-35 items, 36-39 armour, 40 off hand). */
    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        ListTag items = new ListTag();
        // Minecraft's inventory save numbers armour slots from 100 and the off hand from 150
        // (stored as a byte), so these slot numbers don't match its data.
        for (int slot = 0; slot <= Inventory.SLOT_OFFHAND; slot++) {
            if (!inventory.getItem(slot).isEmpty()) {
                CompoundTag item = (CompoundTag) inventory.getItem(slot).saveOptional(HolderLookup.Provider.INSTANCE);
                item.putByte("Slot", (byte) slot);
                items.add(item);
            }
        }
        tag.put("Inventory", items);
    }

    /** Prints the message; an action-bar message when overlay is true. */
    public void displayClientMessage(Component message, boolean overlay) {
        System.out.println((overlay ? "[actionbar] " : "[chat] ") + message.getString());
    }
}

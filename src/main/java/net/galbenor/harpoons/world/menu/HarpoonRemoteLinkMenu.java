/*
 * Builds the remote link's menu from ten ghost frequency slots followed by 36 player inventory
 * slots. The frequency slots read and write the block entity's frequency stacks directly, not a
 * container. Clicking one copies the carried stack into the link without taking it from the
 * cursor, and nothing can be picked up or shift-clicked out. The menu stays open while the block
 * entity exists and the player is within 8 blocks of its centre.
 */
package net.galbenor.harpoons.world.menu;

import net.galbenor.harpoons.registry.ModMenus;
import net.galbenor.harpoons.world.blockentity.HarpoonRemoteLinkBlockEntity;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

/**
 * Frequency menu of the harpoon remote link: five pairs of ghost slots, then the player's inventory.
 */
public final class HarpoonRemoteLinkMenu extends AbstractContainerMenu {
    public static final int FREQUENCY_SLOT_COUNT = 10;
    private static final double MAX_DISTANCE_SQR = 8.0D * 8.0D;
    /**
     * An empty container shared by all frequency slots. It only satisfies the Slot constructor,
     * since getItem and set are overridden.
     */
    private static final Container GHOST_CONTAINER = new SimpleContainer(0);

    private final HarpoonRemoteLinkBlockEntity blockEntity;

    public HarpoonRemoteLinkMenu(int containerId, Inventory playerInventory, RegistryFriendlyByteBuf buffer) {
        // Client side: the position comes from the buffer the block wrote when it opened the menu.
        this(containerId, playerInventory,
                (HarpoonRemoteLinkBlockEntity) playerInventory.player.level().getBlockEntity(buffer.readBlockPos()));
    }

    public HarpoonRemoteLinkMenu(int containerId, Inventory playerInventory, HarpoonRemoteLinkBlockEntity blockEntity) {
        super(ModMenus.HARPOON_REMOTE_LINK.get(), containerId);
        this.blockEntity = blockEntity;

        for (int index = 0; index < FREQUENCY_SLOT_COUNT; index++) {
            // Two columns of five, 22 pixels apart. For example, index 3 sits in column 1, row 1,
            // at x 114, y 42.
            addSlot(new FrequencySlot(blockEntity, index, 92 + (index % 2) * 22, 20 + (index / 2) * 22));
        }

        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 9; column++) {
                // Menu slots 10 to 36 map to inventory slots 9 to 35, the main grid. The hotbar
                // below takes menu slots 37 to 45.
                addSlot(new Slot(playerInventory, column + row * 9 + 9, 8 + column * 18, 142 + row * 18));
            }
        }

        for (int column = 0; column < 9; column++) {
            addSlot(new Slot(playerInventory, column, 8 + column * 18, 200));
        }
    }

    public HarpoonRemoteLinkBlockEntity getBlockEntity() {
        return this.blockEntity;
    }

    @Override
    public void clicked(int slotId, int button, ClickType clickType, Player player) {
        if (slotId >= 0 && slotId < FREQUENCY_SLOT_COUNT) {
            // Menu ids 0 to 9 are exactly the frequency slots, so the id doubles as the frequency
            // index. The carried stack is stored even when it is empty.
            this.blockEntity.setFrequencyStack(slotId, getCarried());
            return;
        }

        super.clicked(slotId, button, clickType, player);
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        // Returning EMPTY makes shift-clicking move nothing in either direction.
        return ItemStack.EMPTY;
    }

    @Override
    public boolean stillValid(Player player) {
        return !this.blockEntity.isRemoved()
                && player.distanceToSqr(Vec3.atCenterOf(this.blockEntity.getBlockPos())) <= MAX_DISTANCE_SQR;
    }

    private static final class FrequencySlot extends Slot {
        private final HarpoonRemoteLinkBlockEntity blockEntity;
        private final int frequencyIndex;

        private FrequencySlot(HarpoonRemoteLinkBlockEntity blockEntity, int frequencyIndex, int x, int y) {
            super(GHOST_CONTAINER, frequencyIndex, x, y);
            this.blockEntity = blockEntity;
            this.frequencyIndex = frequencyIndex;
        }

        @Override
        public ItemStack getItem() {
            return this.blockEntity.getFrequencyStack(this.frequencyIndex);
        }

        @Override
        public void set(ItemStack stack) {
            this.blockEntity.setFrequencyStack(this.frequencyIndex, stack);
        }

        @Override
        public boolean mayPickup(Player player) {
            return false;
        }
    }
}

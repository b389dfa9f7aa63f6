/*
 * Listens on Create's redstone link network through one receiver per control direction and drives
 * the harpoon cannon block entity that this block faces. Each receiver is keyed by a pair of item
 * frequencies. Each server tick it registers the receivers if that has not happened yet and finds
 * the cannon next to it. It then passes the four aim strengths to applyRemoteAimInput and turns a
 * rising edge on the action channel into triggerRemoteActionPulse. Frequencies are edited through
 * ten numbered menu slots and saved as item stacks under each direction's name; receivers join the
 * network in initialize or the first server tick and leave in remove.
 */
package net.galbenor.harpoons.world.blockentity;

import com.simibubi.create.Create;
import com.simibubi.create.content.redstone.link.IRedstoneLinkable;
import com.simibubi.create.content.redstone.link.RedstoneLinkNetworkHandler.Frequency;
import com.simibubi.create.foundation.blockEntity.SmartBlockEntity;
import com.simibubi.create.foundation.blockEntity.behaviour.BlockEntityBehaviour;

import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import net.createmod.catnip.data.Couple;
import net.galbenor.harpoons.registry.ModBlockEntities;
import net.galbenor.harpoons.world.block.HarpoonRemoteLinkBlock;
import net.galbenor.harpoons.world.menu.HarpoonRemoteLinkMenu;
import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;

public final class HarpoonRemoteLinkBlockEntity extends SmartBlockEntity implements MenuProvider {
    private static final String TAG_FREQUENCIES = "Frequencies";
    private static final String TAG_FIRST = "First";
    private static final String TAG_SECOND = "Second";

    /**
     * The constructor fills this with one receiver per direction and nothing removes entries, so
     * the null checks on lookups below do not trigger for any ControlDirection value.
     */
    private final Map<ControlDirection, RemoteReceiver> receivers = new EnumMap<>(ControlDirection.class);
    /**
     * Set only by registerReceivers and cleared only by unregisterReceivers, so receivers are
     * never added to the handler twice.
     */
    private boolean networkRegistered;
    /**
     * While false, the next updateActionEdgeState call only records the current action level, so a
     * signal that is already high is not taken as a new press.
     */
    private boolean actionSignalInitialised;
    private boolean actionWasPowered;

    public HarpoonRemoteLinkBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.HARPOON_REMOTE_LINK.get(), pos, state);
        for (ControlDirection direction : ControlDirection.values()) {
            receivers.put(direction, new RemoteReceiver(direction));
        }
    }

    /**
     * No behaviours are attached.
     */
    @Override
    public void addBehaviours(List<BlockEntityBehaviour> behaviours) {
    }

    @Override
    public void initialize() {
        super.initialize();
        // This returns early on the client or before the level is set; tick retries until
        // registration succeeds.
        registerReceivers();
    }

    @Override
    public void tick() {
        super.tick();
        // Network listening and cannon control run only on the server; client ticks do nothing
        // here.
        if (level == null || level.isClientSide) {
            return;
        }

        if (!networkRegistered) {
            registerReceivers();
        }

        HarpoonCannonBlockEntity cannon = findCannon();
        // The edge state is still updated without a cannon, so an action signal held while no
        // cannon is present does not fire once a cannon appears.
        if (cannon == null) {
            updateActionEdgeState(null);
            return;
        }

        // Each value is a clamped strength from 0 to 15, with 0 for an unpowered channel.
        cannon.applyRemoteAimInput(
                getSignal(ControlDirection.UP),
                getSignal(ControlDirection.DOWN),
                getSignal(ControlDirection.LEFT),
                getSignal(ControlDirection.RIGHT)
        );
        updateActionEdgeState(cannon);
    }

    /**
     * Example: first call with strength 0 only records false; next call with 15 fires once; a
     * further 15 does nothing; a later 0 re-arms the next rising edge.
     */
    private void updateActionEdgeState(HarpoonCannonBlockEntity cannon) {
        boolean actionPowered = getSignal(ControlDirection.ACTION) > 0;
        if (!actionSignalInitialised) {
            actionWasPowered = actionPowered;
            actionSignalInitialised = true;
            return;
        }

        if (actionPowered && !actionWasPowered && cannon != null) {
            cannon.triggerRemoteActionPulse();
        }

        actionWasPowered = actionPowered;
    }

    @Override
    public void remove() {
        // Receivers leave the network before the entity is torn down, so the handler keeps no
        // entry for a removed block.
        unregisterReceivers();
        super.remove();
    }

    @Override
    public Component getDisplayName() {
        return Component.translatable("container.droingos_harpoons.harpoon_remote_link");
    }

    @Override
    public AbstractContainerMenu createMenu(int containerId, Inventory playerInventory, Player player) {
        return new HarpoonRemoteLinkMenu(containerId, playerInventory, this);
    }

    public int getSignal(ControlDirection direction) {
        RemoteReceiver receiver = receivers.get(direction);
        return receiver == null ? 0 : receiver.receivedStrength;
    }

    /**
     * Slot indices follow FrequencySlot.fromIndex; an index outside 0 to 9 gives an empty stack,
     * and a copy is returned so callers cannot change the stored stack.
     */
    public ItemStack getFrequencyStack(int slotIndex) {
        FrequencySlot frequencySlot = FrequencySlot.fromIndex(slotIndex);
        if (frequencySlot == null) {
            return ItemStack.EMPTY;
        }

        RemoteReceiver receiver = receivers.get(frequencySlot.direction());
        if (receiver == null) {
            return ItemStack.EMPTY;
        }

        ItemStack stack = frequencySlot.second() ? receiver.secondFrequency.getStack() : receiver.firstFrequency.getStack();
        return stack.copy();
    }

    /**
     * Out-of-range indices are ignored, and only a single item of the given stack is stored as the
     * frequency.
     */
    public void setFrequencyStack(int slotIndex, ItemStack stack) {
        FrequencySlot frequencySlot = FrequencySlot.fromIndex(slotIndex);
        if (frequencySlot == null) {
            return;
        }

        ItemStack frequencyStack = stack.copy();
        if (!frequencyStack.isEmpty()) {
            frequencyStack.setCount(1);
        }

        setFrequency(frequencySlot.direction(), frequencySlot.second(), frequencyStack);
    }

    /**
     * Calls on the client or before the level is set are ignored, so only the server changes
     * frequencies.
     */
    public void setFrequency(ControlDirection direction, boolean second, ItemStack stack) {
        if (level == null || level.isClientSide) {
            return;
        }

        RemoteReceiver receiver = receivers.get(direction);
        if (receiver == null) {
            return;
        }

        // The receiver is removed while getNetworkKey still returns the old pair, so the handler
        // can find it under that key before it is re-added under the new one.
        removeReceiverFromNetwork(receiver);

        ItemStack frequencyStack = stack.copy();
        if (!frequencyStack.isEmpty()) {
            frequencyStack.setCount(1);
        }

        if (second) {
            receiver.secondFrequency = Frequency.of(frequencyStack);
        } else {
            receiver.firstFrequency = Frequency.of(frequencyStack);
        }

        // Cleared so the strength heard on the old frequency does not linger until the new network
        // reports.
        receiver.receivedStrength = 0;
        addReceiverToNetwork(receiver);
        // A channel that is already powered on the new frequency must not count as a rising edge,
        // so edge tracking starts over.
        if (direction == ControlDirection.ACTION) {
            actionSignalInitialised = false;
            actionWasPowered = false;
        }
        // setChanged marks the data for saving and notifyUpdate sends the new frequencies to
        // clients.
        setChanged();
        notifyUpdate();
    }

    /**
     * Resets both frequencies of one direction to EMPTY and re-adds the receiver under that empty
     * pair, with the same strength and edge resets as setFrequency.
     */
    public void clearFrequencyPair(ControlDirection direction) {
        if (level == null || level.isClientSide) {
            return;
        }

        RemoteReceiver receiver = receivers.get(direction);
        if (receiver == null) {
            return;
        }

        removeReceiverFromNetwork(receiver);
        receiver.firstFrequency = Frequency.EMPTY;
        receiver.secondFrequency = Frequency.EMPTY;
        receiver.receivedStrength = 0;
        addReceiverToNetwork(receiver);
        if (direction == ControlDirection.ACTION) {
            actionSignalInitialised = false;
            actionWasPowered = false;
        }
        setChanged();
        notifyUpdate();
    }

    /**
     * Builds a status line, for example "Aim Up: empty + empty | signal 0" for a fresh receiver.
     */
    public Component getFrequencyDescription(ControlDirection direction) {
        RemoteReceiver receiver = receivers.get(direction);
        if (receiver == null) {
            return Component.literal(direction.getDisplayName() + ": unavailable");
        }

        String first = receiver.firstFrequency.getStack().isEmpty()
                ? "empty"
                : receiver.firstFrequency.getStack().getHoverName().getString();
        String second = receiver.secondFrequency.getStack().isEmpty()
                ? "empty"
                : receiver.secondFrequency.getStack().getHoverName().getString();

        return Component.literal(direction.getDisplayName() + ": " + first + " + " + second + " | signal " + receiver.receivedStrength);
    }

    /**
     * The cannon must sit on the adjacent block in the FACING direction; with FACING north at (0,
     * 64, 0) the lookup is (0, 64, -1).
     */
    private HarpoonCannonBlockEntity findCannon() {
        if (level == null) {
            return null;
        }

        BlockState state = getBlockState();
        if (!state.hasProperty(HarpoonRemoteLinkBlock.FACING)) {
            return null;
        }

        BlockPos cannonPos = worldPosition.relative(state.getValue(HarpoonRemoteLinkBlock.FACING));
        if (level.getBlockEntity(cannonPos) instanceof HarpoonCannonBlockEntity cannon) {
            return cannon;
        }
        return null;
    }

    /**
     * Clearing actionSignalInitialised means the first tick after joining only samples the action
     * level.
     */
    private void registerReceivers() {
        if (networkRegistered || level == null || level.isClientSide) {
            return;
        }

        for (RemoteReceiver receiver : receivers.values()) {
            Create.REDSTONE_LINK_NETWORK_HANDLER.addToNetwork(level, receiver);
        }
        networkRegistered = true;
        actionSignalInitialised = false;
    }

    private void unregisterReceivers() {
        if (!networkRegistered || level == null || level.isClientSide) {
            return;
        }

        for (RemoteReceiver receiver : receivers.values()) {
            Create.REDSTONE_LINK_NETWORK_HANDLER.removeFromNetwork(level, receiver);
        }
        networkRegistered = false;
        actionSignalInitialised = false;
    }

    /**
     * Does nothing until registration; registerReceivers later adds every receiver with its
     * current key.
     */
    private void removeReceiverFromNetwork(RemoteReceiver receiver) {
        if (!networkRegistered || level == null || level.isClientSide) {
            return;
        }
        Create.REDSTONE_LINK_NETWORK_HANDLER.removeFromNetwork(level, receiver);
    }

    /**
     * Same guard as removal, so edits made before registration do not add a receiver on its own.
     */
    private void addReceiverToNetwork(RemoteReceiver receiver) {
        if (!networkRegistered || level == null || level.isClientSide) {
            return;
        }
        Create.REDSTONE_LINK_NETWORK_HANDLER.addToNetwork(level, receiver);
    }

    /**
     * Layout: Frequencies holds one compound per direction name, each with First and Second item
     * tags; saveOptional also writes empty stacks.
     */
    @Override
    protected void write(CompoundTag tag, HolderLookup.Provider registries, boolean clientPacket) {
        super.write(tag, registries, clientPacket);

        CompoundTag frequenciesTag = new CompoundTag();
        for (ControlDirection direction : ControlDirection.values()) {
            RemoteReceiver receiver = receivers.get(direction);
            if (receiver == null) {
                continue;
            }

            CompoundTag directionTag = new CompoundTag();
            directionTag.put(TAG_FIRST, receiver.firstFrequency.getStack().saveOptional(registries));
            directionTag.put(TAG_SECOND, receiver.secondFrequency.getStack().saveOptional(registries));
            frequenciesTag.put(direction.name(), directionTag);
        }
        tag.put(TAG_FREQUENCIES, frequenciesTag);
    }

    @Override
    protected void read(CompoundTag tag, HolderLookup.Provider registries, boolean clientPacket) {
        super.read(tag, registries, clientPacket);

        // A missing Frequencies tag yields an empty compound, so every direction keeps its current
        // frequencies.
        CompoundTag frequenciesTag = tag.getCompound(TAG_FREQUENCIES);
        for (ControlDirection direction : ControlDirection.values()) {
            RemoteReceiver receiver = receivers.get(direction);
            if (receiver == null || !frequenciesTag.contains(direction.name())) {
                continue;
            }

            CompoundTag directionTag = frequenciesTag.getCompound(direction.name());
            // An empty or missing item tag parses to an empty stack, which gives an empty
            // frequency.
            ItemStack first = ItemStack.parseOptional(registries, directionTag.getCompound(TAG_FIRST));
            ItemStack second = ItemStack.parseOptional(registries, directionTag.getCompound(TAG_SECOND));
            receiver.firstFrequency = Frequency.of(first);
            receiver.secondFrequency = Frequency.of(second);
        }

        // Loaded data starts edge tracking over so a restored powered signal does not fire.
        actionSignalInitialised = false;
        actionWasPowered = false;
    }

    /**
     * Constant names are the keys in saved data, so renaming one drops that direction's stored
     * frequencies on the next load.
     */
    public enum ControlDirection {
        UP("Aim Up"),
        DOWN("Aim Down"),
        LEFT("Aim Left"),
        RIGHT("Aim Right"),
        ACTION("Fire / Recall");

        private final String displayName;

        ControlDirection(String displayName) {
            this.displayName = displayName;
        }

        public String getDisplayName() {
            return displayName;
        }
    }

    /**
     * Even indices are the first frequency and odd ones the second; index / 2 follows the
     * declaration order, so 7 maps to RIGHT second and 10 or -1 to null.
     */
    private record FrequencySlot(ControlDirection direction, boolean second) {
        private static FrequencySlot fromIndex(int index) {
            return switch (index) {
                case 0 -> new FrequencySlot(ControlDirection.UP, false);
                case 1 -> new FrequencySlot(ControlDirection.UP, true);
                case 2 -> new FrequencySlot(ControlDirection.DOWN, false);
                case 3 -> new FrequencySlot(ControlDirection.DOWN, true);
                case 4 -> new FrequencySlot(ControlDirection.LEFT, false);
                case 5 -> new FrequencySlot(ControlDirection.LEFT, true);
                case 6 -> new FrequencySlot(ControlDirection.RIGHT, false);
                case 7 -> new FrequencySlot(ControlDirection.RIGHT, true);
                case 8 -> new FrequencySlot(ControlDirection.ACTION, false);
                case 9 -> new FrequencySlot(ControlDirection.ACTION, true);
                default -> null;
            };
        }
    }

    /**
     * An inner class whose methods use the enclosing entity's level, position and setChanged.
     */
    private final class RemoteReceiver implements IRedstoneLinkable {
        private final ControlDirection direction;
        private Frequency firstFrequency = Frequency.EMPTY;
        private Frequency secondFrequency = Frequency.EMPTY;
        private int receivedStrength;

        private RemoteReceiver(ControlDirection direction) {
            this.direction = direction;
        }

        @Override
        public int getTransmittedStrength() {
            // Only listens and never transmits, so it adds no strength to a frequency pair.
            return 0;
        }

        @Override
        public void setReceivedStrength(int power) {
            // Clamps to 0..15, for example 20 becomes 15 and -3 becomes 0; an unchanged value
            // skips setChanged.
            int clamped = Math.max(0, Math.min(15, power));
            if (receivedStrength == clamped) {
                return;
            }

            receivedStrength = clamped;
            setChanged();
        }

        @Override
        public boolean isListening() {
            return true;
        }

        @Override
        public boolean isAlive() {
            // Alive only while this exact entity is still at its position in a loaded chunk, so a
            // replaced or unloaded block stops counting.
            return level != null && !isRemoved() && level.isLoaded(worldPosition) && level.getBlockEntity(worldPosition) == HarpoonRemoteLinkBlockEntity.this;
        }

        @Override
        public Couple<Frequency> getNetworkKey() {
            // The two frequencies form the network key, so any change to them needs the remove and
            // re-add done in setFrequency.
            return Couple.create(firstFrequency, secondFrequency);
        }

        @Override
        public BlockPos getLocation() {
            return worldPosition;
        }

        @Override
        public String toString() {
            return "HarpoonRemoteReceiver[" + direction + "]";
        }
    }
}

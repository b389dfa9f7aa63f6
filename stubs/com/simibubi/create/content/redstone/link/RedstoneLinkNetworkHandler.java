// Stand-in for Create's RedstoneLinkNetworkHandler: in each level, a frequency pair's receivers get its strongest transmitter's strength.
package com.simibubi.create.content.redstone.link;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class RedstoneLinkNetworkHandler {
    private final Map<Level, List<IRedstoneLinkable>> networks = new IdentityHashMap<>();

    public void addToNetwork(Level level, IRedstoneLinkable actor) {
        networks.computeIfAbsent(level, key -> new ArrayList<>()).add(actor);
    }

    public void removeFromNetwork(Level level, IRedstoneLinkable actor) {
        networks.getOrDefault(level, new ArrayList<>()).remove(actor);
    }

    public void updateNetworks() {
        for (List<IRedstoneLinkable> linkables : networks.values()) {
            linkables.removeIf(actor -> !actor.isAlive());
            for (IRedstoneLinkable receiver : List.copyOf(linkables)) {
                if (!receiver.isListening()) {
                    continue;
                }
                int strongest = 0;
                for (IRedstoneLinkable transmitter : linkables) {
                    // No range check here; Create ignores transmitters beyond its configured link
                    // range.
                    if (transmitter != receiver && transmitter.getNetworkKey().equals(receiver.getNetworkKey())) {
                        strongest = Math.max(strongest, transmitter.getTransmittedStrength());
                    }
                }
                receiver.setReceivedStrength(strongest);
            }
        }
    }

    /** A frequency: the item carried in a link's slot. */
    public record Frequency(Item item) {
        public static final Frequency EMPTY = new Frequency(net.minecraft.world.item.Items.AIR);

        public static Frequency of(ItemStack stack) {
            // Keyed by item only here; Create's frequencies also compare the stacks' data.
            return stack.isEmpty() ? EMPTY : new Frequency(stack.getItem());
        }

        public ItemStack getStack() {
            return this == EMPTY || item == net.minecraft.world.item.Items.AIR ? ItemStack.EMPTY : new ItemStack(item);
        }
    }
}

// Stand-in for NeoForge's IClientItemExtensions: an item's custom renderer.
package net.neoforged.neoforge.client.extensions.common;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.world.item.Item;

public interface IClientItemExtensions {
    IClientItemExtensions DEFAULT = new IClientItemExtensions() {
    };
    /** Filled from each item's initializeClient at client start. */
    Map<Item, IClientItemExtensions> BY_ITEM = new HashMap<>();

    static IClientItemExtensions of(Item item) {
        return BY_ITEM.getOrDefault(item, DEFAULT);
    }

    /**
     * This returns null, whereas NeoForge's default returns the vanilla item block-entity
     * renderer.
     */
    default BlockEntityWithoutLevelRenderer getCustomRenderer() {
        return null;
    }
}

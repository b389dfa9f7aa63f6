// Stand-in for Create's AllItems: the copper backtank and the wrench.
package com.simibubi.create;

import com.simibubi.create.content.equipment.wrench.WrenchItem;
import net.minecraft.world.item.Item;

public final class AllItems {
    public static final Entry COPPER_BACKTANK = new Entry(new Item(new Item.Properties().stacksTo(1)));
    public static final Entry WRENCH = new Entry(new WrenchItem(new Item.Properties().stacksTo(1)));

    private AllItems() {
    }

    public record Entry(Item get) {
    }
}

/*
 * Registers the mod's items: block items for the placeable cannon, wall cannon and remote link,
 * plus standalone harpoons, a rope ascender and a handheld cannon. The handheld cannon is
 * registered three times, once per AmmoType. Empty, regular-loaded and explosive-loaded cannons
 * are therefore separate item ids, each fixed to one ammo type when it is built, rather than one
 * item with changing data. Items are built in suppliers, so the ModBlocks lookups wait until
 * blocks are registered.
 */
package net.galbenor.harpoons.registry;

import net.galbenor.harpoons.world.item.HandheldHarpoonCannonItem;
import net.galbenor.harpoons.world.item.HarpoonCannonItem;
import net.galbenor.harpoons.world.item.HarpoonItem;
import net.galbenor.harpoons.world.item.RopeAscenderItem;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ModItems {
    public static final DeferredRegister.Items ITEMS = DeferredRegister.createItems("droingos_harpoons");

    /**
     * The holder is typed as BlockItem even though it builds a HarpoonCannonItem, so callers see
     * only the BlockItem API without a cast.
     */
    public static final DeferredItem<BlockItem> HARPOON_CANNON =
            ITEMS.register("harpoon_cannon", () -> new HarpoonCannonItem(ModBlocks.HARPOON_CANNON.get(), new Item.Properties()));

    /**
     * The wall variant gets a plain BlockItem. No item is registered here for the ceiling cannon
     * block.
     */
    public static final DeferredItem<BlockItem> WALL_HARPOON_CANNON =
            ITEMS.register("wall_harpoon_cannon", () -> new BlockItem(ModBlocks.WALL_HARPOON_CANNON.get(), new Item.Properties()));

    public static final DeferredItem<BlockItem> HARPOON_REMOTE_LINK =
            ITEMS.register("harpoon_remote_link", () -> new BlockItem(ModBlocks.HARPOON_REMOTE_LINK.get(), new Item.Properties()));

    /**
     * durability(250) also limits the stack size to 1, so each handheld cannon wears out on its
     * own. All three ammo variants share this 250-point limit.
     */
    public static final DeferredItem<HandheldHarpoonCannonItem> HANDHELD_HARPOON_CANNON =
            ITEMS.register("handheld_harpoon_cannon", () -> new HandheldHarpoonCannonItem(
                    new Item.Properties().durability(250),
                    HandheldHarpoonCannonItem.AmmoType.EMPTY
            ));

    public static final DeferredItem<HandheldHarpoonCannonItem> HANDHELD_HARPOON_CANNON_REGULAR =
            ITEMS.register("handheld_harpoon_cannon_regular", () -> new HandheldHarpoonCannonItem(
                    new Item.Properties().durability(250),
                    HandheldHarpoonCannonItem.AmmoType.REGULAR
            ));

    public static final DeferredItem<HandheldHarpoonCannonItem> HANDHELD_HARPOON_CANNON_EXPLOSIVE =
            ITEMS.register("handheld_harpoon_cannon_explosive", () -> new HandheldHarpoonCannonItem(
                    new Item.Properties().durability(250),
                    HandheldHarpoonCannonItem.AmmoType.EXPLOSIVE
            ));

    /**
     * Limited to one per stack.
     */
    public static final DeferredItem<RopeAscenderItem> ROPE_ASCENDER =
            ITEMS.register("rope_ascender", () -> new RopeAscenderItem(new Item.Properties().stacksTo(1)));

    /**
     * Regular and explosive harpoons share HarpoonItem; the extra true argument on the explosive
     * one is the only difference at registration. Both stack to 16.
     */
    public static final DeferredItem<HarpoonItem> HARPOON =
            ITEMS.register("harpoon", () -> new HarpoonItem(new Item.Properties().stacksTo(16)));

    public static final DeferredItem<HarpoonItem> EXPLOSIVE_HARPOON =
            ITEMS.register("explosive_harpoon", () -> new HarpoonItem(new Item.Properties().stacksTo(16), true));

    private ModItems() {
    }

    public static void register(IEventBus modBus) {
        ITEMS.register(modBus);
    }
}

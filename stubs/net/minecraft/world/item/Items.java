// Stand-in for Minecraft's Items: the empty item and the plain items the console hands out.
package net.minecraft.world.item;

public final class Items {
    public static final Item AIR = new Item(new Item.Properties());
    public static final Item RED_DYE = new Item(new Item.Properties());
    public static final Item BLUE_DYE = new Item(new Item.Properties());

    private Items() {
    }
}

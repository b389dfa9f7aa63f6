// Stand-in for Minecraft's Sheets.
package net.minecraft.client.renderer;

public final class Sheets {
    private Sheets() {
    }

    /**
     * Plain cutout here; Minecraft gives an entity cutout type on the block atlas.
     */
    public static RenderType cutoutBlockSheet() {
        return RenderType.cutout();
    }
}

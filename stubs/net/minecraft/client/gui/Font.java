// Stand-in for Minecraft's Font: text measured with the AWT font that GuiGraphics draws with.
package net.minecraft.client.gui;

public class Font {
    public static final java.awt.Font AWT_FONT = new java.awt.Font(java.awt.Font.SANS_SERIF, java.awt.Font.PLAIN, 8);
    public final int lineHeight = 9;
}

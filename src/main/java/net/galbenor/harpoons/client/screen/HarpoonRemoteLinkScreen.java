/*
 * Paints a remote-link container screen entirely from solid-colour rectangles, with no texture. It
 * draws a bordered panel, a brown area holding two columns of five slot frames with one caption
 * per row, and a 3×9 inventory grid above a 9-slot hotbar. The base container screen supplies the
 * slot contents and hover tooltips.
 */
package net.galbenor.harpoons.client.screen;

import net.galbenor.harpoons.world.menu.HarpoonRemoteLinkMenu;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;

public final class HarpoonRemoteLinkScreen extends AbstractContainerScreen<HarpoonRemoteLinkMenu> {
    public HarpoonRemoteLinkScreen(HarpoonRemoteLinkMenu menu, Inventory playerInventory, Component title) {
        super(menu, playerInventory, title);
        // Panel size in pixels; 224 tall leaves room below the hotbar frames, which end at y 199 +
        // 18 = 217.
        this.imageWidth = 176;
        this.imageHeight = 224;
        // Puts the inventory caption at y 130, between the brown area (ends at 128) and the first
        // inventory row (141).
        this.inventoryLabelY = 130;
    }

    @Override
    protected void renderBg(GuiGraphics graphics, float partialTick, int mouseX, int mouseY) {
        int left = this.leftPos;
        int top = this.topPos;

        // Outer dark border, then a light inner panel inset by 4 pixels on each side, then the
        // brown control area.
        graphics.fill(left, top, left + this.imageWidth, top + this.imageHeight, 0xFF252525);
        graphics.fill(left + 4, top + 4, left + this.imageWidth - 4, top + this.imageHeight - 4, 0xFFC6C6C6);
        graphics.fill(left + 8, top + 16, left + 168, top + 128, 0xFF9A7B4F);

        // Five rows of paired frames at x 91 and 113, each row 22 pixels below the last; the y
        // values line up with the captions drawn in renderLabels, each caption sitting 6 pixels
        // lower.
        drawSlot(graphics, left + 91, top + 19);
        drawSlot(graphics, left + 113, top + 19);
        drawSlot(graphics, left + 91, top + 41);
        drawSlot(graphics, left + 113, top + 41);
        drawSlot(graphics, left + 91, top + 63);
        drawSlot(graphics, left + 113, top + 63);
        drawSlot(graphics, left + 91, top + 85);
        drawSlot(graphics, left + 113, top + 85);
        drawSlot(graphics, left + 91, top + 107);
        drawSlot(graphics, left + 113, top + 107);

        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 9; column++) {
                // Frames 18 pixels wide placed 18 apart, so neighbours share their borders; for
                // example, column 8 starts at left + 7 + 144 = 151.
                drawSlot(graphics, left + 7 + column * 18, top + 141 + row * 18);
            }
        }
        for (int column = 0; column < 9; column++) {
            drawSlot(graphics, left + 7 + column * 18, top + 199);
        }
    }

    /**
     * An 18×18 dark square with a lighter 16×16 square inside it, leaving a 1-pixel outline.
     */
    private static void drawSlot(GuiGraphics graphics, int x, int y) {
        graphics.fill(x, y, x + 18, y + 18, 0xFF404040);
        graphics.fill(x + 1, y + 1, x + 17, y + 17, 0xFF9F9F9F);
    }

    @Override
    protected void renderLabels(GuiGraphics graphics, int mouseX, int mouseY) {
        // Coordinates here are relative to the panel's top-left corner, not to the window, so x 18
        // is always 18 pixels inside the panel.
        graphics.drawString(this.font, this.title, this.titleLabelX, this.titleLabelY, 0x2F2418, false);
        graphics.drawString(this.font, Component.literal("Aim Up"), 18, 25, 0x2F2418, false);
        graphics.drawString(this.font, Component.literal("Aim Down"), 18, 47, 0x2F2418, false);
        graphics.drawString(this.font, Component.literal("Aim Left"), 18, 69, 0x2F2418, false);
        graphics.drawString(this.font, Component.literal("Aim Right"), 18, 91, 0x2F2418, false);
        graphics.drawString(this.font, Component.literal("Fire / Recall"), 18, 113, 0x2F2418, false);
        graphics.drawString(this.font, this.playerInventoryTitle, this.inventoryLabelX, this.inventoryLabelY, 0x404040, false);
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        super.render(graphics, mouseX, mouseY, partialTick);
        // Called after super.render so the hovered item's tooltip is drawn over the slots and
        // labels.
        this.renderTooltip(graphics, mouseX, mouseY);
    }
}

// Stand-in for Minecraft's GuiGraphics: fills and text drawn into an image, offset by the pose's translation.
package net.minecraft.client.gui;

import com.mojang.blaze3d.vertex.PoseStack;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import net.minecraft.network.chat.Component;
import org.joml.Vector3f;

public class GuiGraphics {
    private final Graphics2D graphics;
    private final PoseStack pose = new PoseStack();

    public GuiGraphics(BufferedImage image) {
        this.graphics = image.createGraphics();
        this.graphics.setFont(Font.AWT_FONT);
    }

    public PoseStack pose() {
        return pose;
    }

    /**
     * Only the pose's translation is applied here, while Minecraft also applies its scale and
     * rotation.
     */
    private Vector3f offset() {
        return pose.last().pose().getTranslation(new Vector3f());
    }

    public void fill(int x1, int y1, int x2, int y2, int color) {
        Vector3f offset = offset();
        graphics.setColor(new Color(color, true));
        graphics.fillRect(Math.min(x1, x2) + (int) offset.x, Math.min(y1, y2) + (int) offset.y, Math.abs(x2 - x1), Math.abs(y2 - y1));
    }

    /**
     * The dropShadow argument is ignored here, while Minecraft draws a shadow when it is true.
     */
    public int drawString(Font font, Component text, int x, int y, int color, boolean dropShadow) {
        Vector3f offset = offset();
        graphics.setColor(new Color(color | 0xFF000000, true));
        graphics.drawString(text.getString(), x + (int) offset.x, y + (int) offset.y + font.lineHeight - 2);
        return x + graphics.getFontMetrics().stringWidth(text.getString());
    }
}

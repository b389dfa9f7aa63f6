/*
 * Tests the remote link block through console commands. placeLinkAndOpenMenu gives every test the
 * same start: a fresh world, a north-facing floor cannon, a link placed on its east side, and the
 * link's menu open. The first test fills frequency slots with dye, reads them back from the
 * block's saved data, and checks that the open menu keeps the cannon's buttons from being pressed
 * until it is closed. The second sets four frequency pairs and uses "link" transmitter commands to
 * aim, fire and recall, then breaks the link. The third takes a screenshot and samples pixels at
 * offsets from the centred panel.
 */
package net.galbenor.harpoons;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.nio.file.Path;
import javax.imageio.ImageIO;
import net.galbenor.harpoons.client.screen.HarpoonRemoteLinkScreen;
import net.galbenor.harpoons.world.block.HarpoonRemoteLinkBlock;
import net.galbenor.harpoons.world.blockentity.HarpoonCannonBlockEntity;
import net.galbenor.harpoons.world.entity.HarpoonProjectileEntity;
import net.galbenor.harpoons.world.menu.HarpoonRemoteLinkMenu;
import net.minecraft.client.Minecraft;
import net.minecraft.client.main.Main;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import org.junit.jupiter.api.Test;

/** Jobs 18 and 25: the harpoon remote link, its frequency menu and screen, and Create redstone links driving the cannon. */
class HarpoonRemoteLinkTest {
    /**
     * The block just east of the cannon at 0 1 -3, where the first use places the link; its saved
     * data is read and it is broken here.
     */
    private static final BlockPos LINK = new BlockPos(1, 1, -3);

    /** A floor cannon at 0 1 -3, the link item used on its east side, then the link used with an empty hand. */
    private static Level placeLinkAndOpenMenu() throws Exception {
        Console.newWorld();
        // The first use places the link on the cannon's east face. Giving air empties the hand, so
        // the second use, on the link's top, opens its menu.
        Console.run("setblock 0 1 -3 droingos_harpoons:harpoon_cannon[facing=north]", "give droingos_harpoons:harpoon_remote_link",
                "use 0 1 -3 east", "give minecraft:air", "use 1 1 -3 up");
        return Main.serverPlayer().level();
    }

    @Test
    void linkOnACannonsSideOpensItsMenuAndClicksSetTheFrequencies() throws Exception {
        Level level = placeLinkAndOpenMenu();
        // The link was placed against the cannon's east face, so it faces WEST, back toward the
        // cannon.
        assertEquals(Direction.WEST, level.getBlockState(LINK).getValue(HarpoonRemoteLinkBlock.FACING));
        // The menu must be open on both sides: the container on the server player and the screen
        // on the client.
        assertInstanceOf(HarpoonRemoteLinkMenu.class, Main.serverPlayer().containerMenu);
        assertInstanceOf(HarpoonRemoteLinkScreen.class, Minecraft.getInstance().screen);

        // Slots 0 and 1 are the UP row's First and Second frequencies. The carried-stack checks
        // below show that one blue dye is still on the cursor after its click.
        Console.run("click 0 minecraft:red_dye", "click 1 minecraft:blue_dye");
        String data = Console.run("data block 1 1 -3");
        assertTrue(data.contains("UP:{First:{id:\"minecraft:red_dye\",count:1},Second:{id:\"minecraft:blue_dye\",count:1}}"), data);
        assertTrue(Main.serverPlayer().containerMenu.getCarried().is(Items.BLUE_DYE));
        assertEquals(1, Main.serverPlayer().containerMenu.getCarried().getCount());

        // Clicking slot 0 without an item clears only First to an empty stack, and Second keeps
        // its blue dye.
        Console.run("click 0");
        data = Console.run("data block 1 1 -3");
        assertTrue(data.contains("UP:{First:{},Second:{id:\"minecraft:blue_dye\",count:1}}"), data);

        // While the menu is open the cannon's buttons are not pressed; Escape closes it on both sides.
        Console.run("give droingos_harpoons:harpoon", "use 0 1 -3 up", Console.tpLookingAt(0.969D, 1.0D, 0.0D, 0.969D, 2.077D, -1.928D));
        // The tp aims the eyes at a point on the cannon. While the menu is open, a use there
        // prints no Harpoons action-bar line; once the menu is closed, the same use does.
        assertFalse(Console.run("use").contains("Harpoons"));
        assertTrue(Console.run("close", "use").contains("[actionbar] Harpoons: 0/16"));
        assertNull(Main.serverPlayer().containerMenu);
        assertNull(Minecraft.getInstance().player.containerMenu);
    }

    @Test
    void linkSignalsAimTheCannonFireAndRecallUntilTheLinkIsBroken() throws Exception {
        // Runs the sequence below in order, each step starting from the yaw and pitch the step
        // before left behind.
        Level level = placeLinkAndOpenMenu();
        // UP = red+blue, LEFT = blue+red, RIGHT = red+red, ACTION = blue+blue; the link joins the network on its first tick.
        Console.run("click 0 minecraft:red_dye", "click 1 minecraft:blue_dye", "click 4 minecraft:blue_dye", "click 5 minecraft:red_dye",
                "click 6 minecraft:red_dye", "click 7 minecraft:red_dye", "click 8 minecraft:blue_dye", "click 9 minecraft:blue_dye",
                "give droingos_harpoons:harpoon", "use 0 1 -3 up", "tick");
        // This is the cannon's block entity in the level returned above, so its aim and ammo can
        // be read straight after each tick.
        HarpoonCannonBlockEntity cannon = (HarpoonCannonBlockEntity) level.getBlockEntity(new BlockPos(0, 1, -3));

        // A full-strength UP signal gives pitch 3 after three ticks. After eighty more ticks the
        // pitch stops at 75 instead of reaching 83.
        Console.run("link minecraft:red_dye minecraft:blue_dye 15", "tick 3");
        assertEquals(3.0F, cannon.getCannonPitch(), 1.0E-4F);
        Console.run("tick 80");
        assertEquals(75.0F, cannon.getCannonPitch(), 1.0E-4F);

        // UP must be switched off first so that only LEFT acts; four ticks of LEFT bring yaw to 5.
        Console.run("link minecraft:red_dye minecraft:blue_dye 0", "link minecraft:blue_dye minecraft:red_dye 15", "tick 4");
        assertEquals(5.0F, cannon.getCannonYaw(), 1.0E-4F);
        // A strength-6 RIGHT signal still turns the cannon: four ticks take yaw from 5 back to 3.
        Console.run("link minecraft:blue_dye minecraft:red_dye 0", "link minecraft:red_dye minecraft:red_dye 6", "tick 4");
        assertEquals(3.0F, cannon.getCannonYaw(), 1.0E-4F);
        // With every signal at 0, three ticks leave both yaw and pitch where they were.
        Console.run("link minecraft:red_dye minecraft:red_dye 0", "tick 3");
        assertEquals(3.0F, cannon.getCannonYaw(), 1.0E-4F);
        assertEquals(75.0F, cannon.getCannonPitch(), 1.0E-4F);

        // ACTION: a rising edge fires, a held signal does nothing more, the next rising edge recalls.
        Console.run("link minecraft:blue_dye minecraft:blue_dye 15", "tick 3");
        assertEquals(0, cannon.getAmmoCount());
        assertEquals(1, level.getEntities().stream().filter(HarpoonProjectileEntity.class::isInstance).count());
        // Left is the barrel's left: the north-facing cannon turned left shoots west.
        assertTrue(level.getEntities().stream().filter(HarpoonProjectileEntity.class::isInstance).allMatch(harpoon -> harpoon.getDeltaMovement().x < 0));
        // Dropping to 0 for a tick and returning to 15 makes a new rising edge. That edge recalls
        // the harpoon: the projectile is gone and ammo is back to 1.
        Console.run("link minecraft:blue_dye minecraft:blue_dye 0", "tick", "link minecraft:blue_dye minecraft:blue_dye 15", "tick");
        assertEquals(1, cannon.getAmmoCount());
        assertEquals(0, level.getEntities().stream().filter(HarpoonProjectileEntity.class::isInstance).count());

        // Broken: a LEFT transmitter no longer turns the cannon.
        Console.run("break 1 1 -3", "link minecraft:blue_dye minecraft:red_dye 15", "tick 3");
        assertEquals(3.0F, cannon.getCannonYaw(), 1.0E-4F);
    }

    @Test
    void screenshotShowsThePanelItsFiveLabelledRowsAndTheInventory() throws Exception {
        placeLinkAndOpenMenu();
        Path file = Path.of("target", "harpoon_remote_link_screen.png");
        assertTrue(Console.run("screenshot " + file).contains("Harpoon Remote Link"));
        BufferedImage image = ImageIO.read(file.toFile());
        // The 176x224 panel is centred on a 427x240 screen: left = (427-176)/2 = 125 and top =
        // (240-224)/2 = 8.
        int left = (427 - 176) / 2;
        int top = (240 - 224) / 2;

        assertEquals(0xFF252525, image.getRGB(left + 1, top + 1));
        assertEquals(0xFFC6C6C6, image.getRGB(left + 5, top + 5));
        assertEquals(0xFF9A7B4F, image.getRGB(left + 150, top + 20));
        // Each of the five rows is 22 px below the one before. A row needs a label pixel somewhere
        // in a 70x10 box at x+18, and two slots at x+91 and x+113.
        for (int row = 0; row < 5; row++) {
            assertTrue(hasColour(image, 0xFF2F2418, left + 18, top + 25 + row * 22, 70, 10), "label of row " + row);
            for (int column = 0; column < 2; column++) {
                assertSlot(image, left + 91 + column * 22, top + 19 + row * 22);
            }
        }
        // Indexes 0 to 26 are three rows starting at y 141, 18 px apart; 27 to 35 are the hotbar
        // at y 199. For example, index 30 gives x = 7 + 3*18 = 61 and y = 199.
        for (int index = 0; index < 36; index++) {
            assertSlot(image, left + 7 + index % 9 * 18, top + (index < 27 ? 141 + index / 9 * 18 : 199));
        }
    }

    /**
     * x and y are a slot's top-left corner. The corner must have the border colour and the pixel 9
     * px in must have the fill colour.
     */
    private static void assertSlot(BufferedImage image, int x, int y) {
        assertEquals(0xFF404040, image.getRGB(x, y), "slot border at " + x + " " + y);
        assertEquals(0xFF9F9F9F, image.getRGB(x + 9, y + 9), "slot at " + x + " " + y);
    }

    /**
     * Returns true at the first pixel in the box equal to colour, alpha included. It returns false
     * when none match, or when width or height is 0.
     */
    private static boolean hasColour(BufferedImage image, int colour, int x, int y, int width, int height) {
        for (int dx = 0; dx < width; dx++) {
            for (int dy = 0; dy < height; dy++) {
                if (image.getRGB(x + dx, y + dy) == colour) {
                    return true;
                }
            }
        }
        return false;
    }
}

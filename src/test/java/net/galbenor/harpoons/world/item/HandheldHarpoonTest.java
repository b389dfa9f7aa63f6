/*
 * Covers the handheld harpoon cannon item and the plain harpoon item on the integrated server and
 * the local client. The tests check firing from the eyes with recoil and wear, selecting a mounted
 * cannon as the rope start, and placing the handheld cannon as a block and picking it back up.
 * They also check winding up and throwing a harpoon, which sticks and can be walked into to get it
 * back. Tests start from a fresh world and read the projectile through harpoon(). Held stacks are
 * checked on both the server player and the client player where the two could differ.
 */
package net.galbenor.harpoons.world.item;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.galbenor.harpoons.Console;
import net.galbenor.harpoons.registry.ModItems;
import net.galbenor.harpoons.world.blockentity.HandheldHarpoonCannonBlockEntity;
import net.galbenor.harpoons.world.blockentity.HarpoonAnchorBlockEntity;
import net.galbenor.harpoons.world.blockentity.HarpoonCannonBlockEntity;
import net.galbenor.harpoons.world.entity.HarpoonProjectileEntity;
import net.minecraft.client.Minecraft;
import net.minecraft.client.main.Main;
import net.minecraft.client.renderer.item.ItemProperties;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;

/** Jobs 19-22: the handheld harpoon cannon, its rope, its block and thrown harpoons. */
class HandheldHarpoonTest {
    private static final String MOD = "droingos_harpoons:";

    private static Level level() {
        return Main.serverPlayer().level();
    }

    /**
     * Returns the first entity not yet removed, cast to the projectile type, or null when none is
     * left.
     */
    private static HarpoonProjectileEntity harpoon() {
        return level().getEntities().stream().filter(entity -> !entity.isRemoved())
                .map(HarpoonProjectileEntity.class::cast).findFirst().orElse(null);
    }

    /**
     * Sets the same damage on the server and the client copy of the held stack, so both sides
     * start from one value.
     */
    private static void setDamage(int damage) {
        for (Player player : new Player[] {Main.serverPlayer(), Minecraft.getInstance().player}) {
            player.getMainHandItem().setDamageValue(damage);
        }
    }

    @Test
    void loadedCannonFiresFromTheEyesWithRecoilAndTurnsEmpty() throws Exception {
        Console.newWorld();
        // At yaw 90 the player faces -x. The shot starts at eye height, offset to -0.15 2.5 0.5,
        // and leaves at about -2.25 on x.
        String out = Console.run("tp 0.5 1 0.5 90 0", "give " + MOD + "handheld_harpoon_cannon_regular", "use");

        HarpoonProjectileEntity shot = harpoon();
        assertEquals(new Vec3(-0.15D, 2.5D, 0.5D).distanceTo(shot.position()), 0.0D, 1.0E-6D);
        assertEquals(-2.25D, shot.getDeltaMovement().x, 0.05D);
        assertTrue(out.contains("[sound] minecraft:item.crossbow.shoot") && out.contains("[sound] " + MOD + "harpoon_shoot"), out);
        ItemStack hand = Minecraft.getInstance().player.getMainHandItem();
        // After one shot the item becomes the empty handheld cannon with damage 1.
        assertTrue(hand.is(ModItems.HANDHELD_HARPOON_CANNON.get()) && hand.getDamageValue() == 1);
        Console.run("tick");
        // After a tick, recoil has pushed the player toward +x and upward, against the aim.
        assertTrue(Main.serverPlayer().getX() > 0.6D && Main.serverPlayer().getY() > 1.0D);
    }

    @Test
    void explosiveShotWornOutCannonAndEmptyCannon() throws Exception {
        Console.newWorld();
        Console.run("give " + MOD + "handheld_harpoon_cannon_explosive", "use");
        assertTrue(harpoon().isExplosive());

        Console.newWorld();
        Console.run("give " + MOD + "handheld_harpoon_cannon_regular");
        // At damage 249, the next shot breaks the item on both sides and plays the break sound.
        setDamage(249);
        assertTrue(Console.run("use").contains("[sound] minecraft:entity.item.break"));
        assertTrue(Main.serverPlayer().getMainHandItem().isEmpty() && Minecraft.getInstance().player.getMainHandItem().isEmpty());

        Console.newWorld();
        // An unloaded handheld cannon prints nothing and spawns no projectile.
        assertEquals("", Console.run("give " + MOD + "handheld_harpoon_cannon", "use"));
        assertNull(harpoon());
    }

    @Test
    void selectedRopeHolderTethersTheShotToItsAnchor() throws Exception {
        Console.newWorld();
        // Using a loaded handheld cannon on a mounted cannon selects it as the rope start. The
        // next plain use fires a tethered shot.
        String out = Console.run("setblock 0 1 -3 " + MOD + "harpoon_cannon[facing=north]", "setblock 0 2 6 minecraft:stone",
                "give " + MOD + "handheld_harpoon_cannon_regular", "use 0 1 -3 up", "tp 0.5 1 0.5 0 0", "use");
        assertTrue(out.contains("[actionbar] Rope start selected at 0, 1, -3 - right-click again to fire"), out);
        assertTrue(harpoon().isPortableSource() && harpoon().getSourceCannon().orElseThrow().equals(new BlockPos(0, 1, -3)));

        // After five ticks the shot anchors in front of the stone at 0 2 6. The mounted cannon's
        // strand ends at that anchor block.
        Console.run("tick 5");
        BlockPos anchorPos = new BlockPos(0, 2, 5);
        assertTrue(level().getBlockEntity(anchorPos) instanceof HarpoonAnchorBlockEntity);
        var strand = ((HarpoonCannonBlockEntity) level().getBlockEntity(new BlockPos(0, 1, -3))).getRopeHolder().getOwnedStrand();
        assertEquals(anchorPos, strand.getAttachment(dev.simulated_team.simulated.content.blocks.rope.strand.server.RopeAttachmentPoint.END)
                .blockAttachment());
    }

    @Test
    void selectionWhoseBlockIsGoneIsDroppedAndTheShotFliesUntethered() throws Exception {
        Console.newWorld();
        // The selected cannon is removed before firing. The shot then carries no source but can
        // still be picked up.
        Console.run("setblock 0 1 -3 " + MOD + "harpoon_cannon[facing=north]", "give " + MOD + "handheld_harpoon_cannon_regular",
                "use 0 1 -3 up", "setblock 0 1 -3 minecraft:air", "use");
        assertFalse(harpoon().isPortableSource() || harpoon().getSourceCannon().isPresent());
        assertTrue(harpoon().isRetrievable());
    }

    @Test
    void placedCannonKeepsAmmoAndDamageTakesAHarpoonAndIsPickedUp() throws Exception {
        Console.newWorld();
        // Sneak-using an unloaded handheld cannon places it as a block. Facing the player's yaw-90
        // direction gives a block facing east, and the hand empties.
        Console.run("tp 0.5 1 0.5 90 0", "give " + MOD + "handheld_harpoon_cannon", "sneak on");
        setDamage(7);
        Console.run("use 0 0 3 up", "sneak off");
        BlockPos pos = new BlockPos(0, 1, 3);
        assertEquals(Direction.EAST, level().getBlockState(pos).getValue(net.galbenor.harpoons.world.block.HandheldHarpoonCannonBlock.FACING));
        assertTrue(Main.serverPlayer().getMainHandItem().isEmpty());

        // A harpoon used on the placed block loads it as the regular type and is taken from the
        // hand.
        Console.run("give " + MOD + "harpoon", "use 0 1 3 up");
        var cannon = (HandheldHarpoonCannonBlockEntity) level().getBlockEntity(pos);
        assertEquals(HandheldHarpoonCannonBlockEntity.AmmoType.REGULAR, cannon.getAmmoType());
        assertTrue(Main.serverPlayer().getMainHandItem().isEmpty());

        // A non-sneaking use picks the block up as the loaded regular item. The damage of 7 set
        // earlier is kept, and the block is removed.
        Console.run("use 0 1 3 up");
        ItemStack hand = Minecraft.getInstance().player.getMainHandItem();
        assertTrue(hand.is(ModItems.HANDHELD_HARPOON_CANNON_REGULAR.get()) && hand.getDamageValue() == 7);
        assertTrue(level().getBlockState(pos).isAir());

        // Placed again and broken, the block drops an item entity of the loaded regular variant.
        Console.run("sneak on", "use 0 0 3 up", "break 0 1 3");
        assertTrue(Console.run("data entity").contains("Item:{id:\"" + MOD + "handheld_harpoon_cannon_regular\""));
    }

    @Test
    void thrownHarpoonSticksAndWalkingIntoItGivesItBack() throws Exception {
        Console.newWorld();
        var throwing = ItemProperties.getProperty(ModItems.HARPOON.get(), ResourceLocation.parse(MOD + "throwing"));
        Player local = Minecraft.getInstance().player;
        // Using a harpoon starts the wind-up. After ten ticks the throwing property reads 1.0,
        // which the item model maps to the throwing model.
        Console.run("setblock 0 2 6 minecraft:stone", "tp 0.5 1 0.5 0 0", "give " + MOD + "harpoon", "use", "tick 10");
        assertEquals(1.0F, throwing.unclampedCall(local.getMainHandItem(), local.level(), local, 0));
        String model = new String(getClass().getResourceAsStream("/assets/droingos_harpoons/models/item/harpoon.json").readAllBytes());
        assertTrue(model.contains("{ \"" + MOD + "throwing\": 1 }, \"model\": \"" + MOD + "item/harpoon_throwing\""), model);
        assertNotNull(getClass().getResource("/assets/droingos_harpoons/models/item/harpoon_throwing.json"));
        // Releasing throws the harpoon at about 2.5 blocks per tick, and the property falls back
        // to 0.
        Console.run("release");
        assertEquals(0.0F, throwing.unclampedCall(local.getMainHandItem(), local.level(), local, 0));
        assertEquals(2.5D, harpoon().getDeltaMovement().length(), 0.05D);

        Console.run("tick 5");
        // Five ticks later it is embedded past z 5.5 in the stone. Standing at z 4.5 for one tick
        // picks it back into the hand.
        assertTrue(harpoon().isEmbedded() && harpoon().getZ() > 5.5D);
        Console.run("tp 0.5 1 4.5", "tick");
        assertNull(harpoon());
        assertTrue(Main.serverPlayer().getMainHandItem().is(ModItems.HARPOON.get()));
    }

    @Test
    void shortWindUpThrowsNothingAndAnExplosiveOneExplodesWhereItStrikes() throws Exception {
        Console.newWorld();
        // Nine ticks of wind-up are too few, so release throws nothing. The ten-tick wind-up that
        // follows throws and explodes with power 4.0 near z 5.9.
        Console.run("setblock 0 2 6 minecraft:stone", "tp 0.5 1 0.5 0 0", "give " + MOD + "explosive_harpoon", "use", "tick 9", "release");
        assertNull(harpoon());
        String out = Console.run("use", "tick 10", "release", "tick 5");
        assertTrue(out.matches("(?s).*\\[explosion] 0\\.\\d+ 2\\.\\d+ 5\\.9\\d 4\\.0.*"), out);
    }
}

/*
 * Tests the cannon's rope reel driven by rotation speed on the cannon, the random reel jam,
 * harpoon fatigue snapping, and the config values that change these and shot gravity. It reuses
 * MountedCannonTest's setup and helpers. Each reel test fires at the stone wall so the rope is
 * anchored first, then sets a speed and runs ticks. Rope state is read either through the printed
 * status line or from the owned strand's points and extension. The level random is reseeded before
 * reeling so the random rolls in each test repeat from run to run.
 */
package net.galbenor.harpoons.world.blockentity;

import static net.galbenor.harpoons.world.blockentity.MountedCannonTest.FIRE_BUTTON;
import static net.galbenor.harpoons.world.blockentity.MountedCannonTest.cannon;
import static net.galbenor.harpoons.world.blockentity.MountedCannonTest.cannonFacingWall;
import static net.galbenor.harpoons.world.blockentity.MountedCannonTest.entities;
import static net.galbenor.harpoons.world.blockentity.MountedCannonTest.level;
import static net.galbenor.harpoons.world.blockentity.MountedCannonTest.strands;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.galbenor.harpoons.Console;
import net.galbenor.harpoons.world.entity.HarpoonProjectileEntity;
import net.galbenor.harpoons.world.item.HarpoonLifecycle;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.item.ItemEntity;
import org.junit.jupiter.api.Test;

/** Jobs 11, 12 and 26: reeling with Create rotation, the reel jam, harpoon fatigue and the settings they read. */
class ReelTest {
    /**
     * Minimum and maximum uses are both 1, so a single anchored hook makes the harpoon fatigued.
     * The second fatigue case shows a survived reel after just one hook.
     */
    private static final String TIRED = "[fatigue]\nminimumUses = 1\nmaximumUses = 1\n";

    /** The cannon's status, used with an empty hand while looking away from its buttons. */
    private static String status() {
        return Console.run("tp 0.5 1 3 0 -60", "use 0 1 0 up");
    }

    /**
     * Number of points in the rope strand owned by the cannon.
     */
    private static int points() {
        return cannon().getRopeHolder().getOwnedStrand().getPoints().size();
    }

    @Test
    void rotationOnTheShaftReelsInToTwoPointsAndPaysOutTo128Blocks() throws Exception {
        cannonFacingWall("harpoon", 1);
        // Speed applied on the north face leaves the rope idle. The later east-face speed is what
        // drives the reel.
        Console.run(FIRE_BUTTON, "use", "tick 10", "speed 0 1 0 north -64", "tick");
        assertTrue(status().contains("Rope: IDLE +0.000"));

        level().random.setSeed(1L);
        int before = points();
        // A speed of -64 reels in at 0.125 per tick and removes strand points. The 80 further
        // ticks run it to the floor of two points, where it reports BLOCKED.
        Console.run("speed 0 1 0 east -64", "tick 10");
        assertTrue(status().contains("Rope: REELING_IN -0.125"));
        assertTrue(points() < before);
        Console.run("tick 80");
        assertTrue(status().contains("Rope: BLOCKED +0.000"));
        assertEquals(2, points());

        // A speed of 250 pays out at 0.488 per tick. After 300 ticks it stops at about 128 blocks,
        // counted as extension plus any points beyond the two.
        Console.run("speed 0 1 0 east 250", "tick 10");
        assertTrue(status().contains("Rope: PAYING_OUT +0.488"));
        Console.run("tick 300");
        assertTrue(status().contains("Rope: BLOCKED +0.000"));
        assertEquals(128.0D, cannon().getRopeHolder().getOwnedStrand().getExtension() + points() - 2, 1.0D);
    }

    @Test
    void fatiguedHarpoonSnapsOnlyWhenTheSettingsSaySo() throws Exception {
        cannonFacingWall("harpoon", 1, TIRED + "criticalFailureChance = 1.0\n");
        // Fire, recall, then fire again. The second shot uses the harpoon already fatigued by its
        // first hook, and with a failure chance of 1.0 the reel snaps it.
        Console.run(FIRE_BUTTON, "use", "tick 10", "use", "tick 10", "use", "tick 10");
        level().random.setSeed(1L);
        assertTrue(Console.run("speed 0 1 0 east -128", "tick 40").contains("[sound] droingos_harpoons:harpoon_snap"));
        assertEquals(0, strands());
        assertTrue(level().getBlockState(new BlockPos(0, 2, -9)).isAir());
        // The snapped harpoon drops at the anchor's z of -9.
        assertEquals(-9.0D, ((ItemEntity) entities(ItemEntity.class).getFirst()).getZ(), 1.0E-9D);

        cannonFacingWall("harpoon", 1, TIRED + "criticalFailureChance = 0.0\n");
        level().random.setSeed(1L);
        // With failure chance 0.0, twenty ticks of reeling on a fatigued harpoon are survived and
        // counted once.
        Console.run(FIRE_BUTTON, "use", "tick 10", "speed 0 1 0 east -64", "tick 20", "speed 0 1 0 east 0", "tick");
        assertEquals(1, HarpoonLifecycle.get(cannon().getActiveHarpoonCopy()).fatiguedReelsSurvived());

        // enabled = false turns fatigue off, so even a chance of 1.0 leaves the rope in place.
        cannonFacingWall("harpoon", 1, TIRED + "criticalFailureChance = 1.0\nenabled = false\n");
        level().random.setSeed(1L);
        assertFalse(Console.run(FIRE_BUTTON, "use", "tick 10", "speed 0 1 0 east -128", "tick 40").contains("harpoon_snap"));
        assertTrue(cannon().getRopeHolder().ownsRope());
    }

    @Test
    void reelJamBlocksReelingInUntilThePowerStops() throws Exception {
        cannonFacingWall("harpoon", 1);
        Console.run(FIRE_BUTTON, "use", "tick 10");
        // Under this seed a jam occurs within the 30 ticks of reeling in. While jammed, the reel
        // reports BLOCKED.
        level().random.setSeed(96972257519L);
        assertTrue(Console.run("speed 0 1 0 east -64", "tick 30")
                .contains("[actionbar] Harpoon reel jammed - stop or reverse power"));
        assertTrue(status().contains("Rope: BLOCKED +0.000"));
        // Setting the speed to 0 clears the jam on the next tick.
        assertTrue(Console.run("speed 0 1 0 east 0", "tick").contains("[actionbar] Harpoon reel cleared"));
    }

    @Test
    void harpoonGravitySettingChangesHowFarAShotFalls() throws Exception {
        cannonFacingWall("harpoon", 1, "[harpoons]\nharpoonGravity = 0.0\n");
        // With gravity 0 the shot keeps the muzzle height after 3 ticks. The y value is read
        // before the second world replaces this one.
        Console.run(FIRE_BUTTON, "use", "tick 3");
        double level = entities(HarpoonProjectileEntity.class).getFirst().getY();
        cannonFacingWall("harpoon", 1, "[harpoons]\nharpoonGravity = 0.2\n");
        Console.run(FIRE_BUTTON, "use", "tick 3");
        assertEquals(cannon().getMuzzlePosition().y, level, 1.0E-9D);
        // With gravity 0.2 the same shot sits 0.2·2.99 = 0.598 below the zero-gravity height.
        assertEquals(level - 0.2D * 2.99D, entities(HarpoonProjectileEntity.class).getFirst().getY(), 1.0E-9D);
    }
}

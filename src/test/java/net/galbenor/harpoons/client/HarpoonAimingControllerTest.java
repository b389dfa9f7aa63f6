/*
 * Checks that sneak-using a loaded harpoon cannon hands mouse movement to the cannon instead of
 * the player's view, that an attack fires along the cannon's aim, and that sneaking or walking
 * away gives the mouse back. Each test builds a fresh world through Console commands and takes the
 * controls with takeControls. Client block-entity values are read right after a turn. Server
 * values are read only after ticks, because the new aim reaches the server on a later tick. The
 * @AfterEach hook stops the controller, so a test that fails while aiming does not leave aiming on
 * for the next test.
 */
package net.galbenor.harpoons.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.galbenor.harpoons.Console;
import net.galbenor.harpoons.world.blockentity.HarpoonCannonBlockEntity;
import net.minecraft.client.Minecraft;
import net.minecraft.client.main.Main;
import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** Job 17: sneak-use takes the cannon's controls, the mouse turns it, left-click fires, sneaking lets go. */
class HarpoonAimingControllerTest {
    private static final BlockPos CANNON = new BlockPos(0, 1, -3);

    @AfterEach
    void stopAiming() {
        HarpoonAimingController.stop();
    }

    /**
     * Reads the cannon from the client world, where turning shows up at once.
     */
    private static HarpoonCannonBlockEntity clientCannon(BlockPos pos) {
        return (HarpoonCannonBlockEntity) Minecraft.getInstance().level.getBlockEntity(pos);
    }

    /**
     * Reads the cannon from the integrated server's world, which only catches up after ticks.
     */
    private static HarpoonCannonBlockEntity serverCannon(BlockPos pos) {
        return (HarpoonCannonBlockEntity) Main.serverPlayer().serverLevel().getBlockEntity(pos);
    }

    /**
     * Places a north-facing cannon of the given block, loads three harpoons with a plain use, and
     * replaces the held stack with air. It then sneak-uses the cannon with the empty hand to take
     * the controls, and returns only the text printed by that last use.
     */
    private static String takeControls(String block, BlockPos pos) {
        String at = pos.getX() + " " + pos.getY() + " " + pos.getZ();
        Console.run("sneak off", "setblock " + at + " droingos_harpoons:" + block + "[facing=north]",
                "give droingos_harpoons:harpoon 3", "use " + at + " up", "give minecraft:air 0", "sneak on");
        String printed = Console.run("use " + at + " up");
        // Sneaking is switched off before the tick because a sneaking tick releases the controls,
        // as the end of each test shows.
        Console.run("sneak off", "tick");
        return printed;
    }

    @Test
    void mouseTurnsTheCannonLeftClickFiresAndSneakingLetsGo() throws Exception {
        Console.newWorld();
        assertTrue(takeControls("harpoon_cannon", CANNON).contains("[actionbar] Harpoon cannon aiming enabled — 3/16"));
        assertTrue(HarpoonAimingController.isAiming());
        Minecraft minecraft = Minecraft.getInstance();
        float playerYaw = minecraft.player.getYRot();
        float playerPitch = minecraft.player.getXRot();

        Console.run("turn 200 -100");

        // yaw -= 200 * 0.15, pitch -= -100 * 0.15; the player's own view stays put.
        assertEquals(-30.0F, clientCannon(CANNON).getCannonYaw(), 1.0E-4F);
        assertEquals(15.0F, clientCannon(CANNON).getCannonPitch(), 1.0E-4F);
        assertEquals(playerYaw, minecraft.player.getYRot());
        assertEquals(playerPitch, minecraft.player.getXRot());
        // The client already shows -30/15. These two ticks carry the same numbers to the server
        // copy.
        Console.run("tick 2");
        assertEquals(-30.0F, serverCannon(CANNON).getCannonYaw(), 1.0E-4F);
        assertEquals(15.0F, serverCannon(CANNON).getCannonPitch(), 1.0E-4F);

        // Recoil is zero before the shot and positive right after it, read at partial tick 1.
        assertEquals(0.0F, clientCannon(CANNON).getRecoilOffset(1.0F));
        String fired = Console.run("attack");
        assertTrue(fired.contains("[actionbar] Harpoons: 2/16"), fired);
        assertTrue(clientCannon(CANNON).getRecoilOffset(1.0F) > 0.0F);
        Vec3 flight = Main.serverPlayer().serverLevel().getEntity(serverCannon(CANNON).getActiveHarpoonId())
                .getDeltaMovement().normalize();
        // The expected direction for cannon yaw -30 and pitch 15 on a north-facing mount is
        // (sin30·cos15, sin15, -cos30·cos15) ≈ (0.483, 0.259, -0.837). A negative cannon yaw
        // swings the shot toward +x.
        double pitch = Math.toRadians(15.0D);
        double yaw = Math.toRadians(30.0D);
        assertEquals(0.0D, flight.distanceTo(new Vec3(Math.sin(yaw) * Math.cos(pitch), Math.sin(pitch),
                -Math.cos(yaw) * Math.cos(pitch))), 1.0E-4D, flight.toString());

        // The extra turn adds 100·0.15 = 15 to the yaw, giving -15. The server shows -15 after the
        // releasing tick, so that turn was still delivered before aiming stopped.
        Console.run("turn -100 0", "sneak on", "tick");
        assertFalse(HarpoonAimingController.isAiming());
        assertNull(HarpoonCannonBlockEntity.getAimingCannon(Main.serverPlayer()));
        assertEquals(-15.0F, serverCannon(CANNON).getCannonYaw(), 1.0E-4F);
        assertEquals(15.0F, serverCannon(CANNON).getCannonPitch(), 1.0E-4F);
    }

    @Test
    void walkingOutOfRangeStopsAimingOnBothSides() throws Exception {
        Console.newWorld();
        takeControls("harpoon_cannon", CANNON);
        assertNotNull(HarpoonCannonBlockEntity.getAimingCannon(Main.serverPlayer()));

        // Cannon at 0 1 -3 and player at z 6.5 are 9 blocks apart. The same 200-count turn that
        // moved the cannon earlier now turns the player to yaw 30, and the cannon stays at 0.
        Console.run("tp 0.5 1 6.5", "turn 200 -100");

        // The mouse goes back to the player, who now looks 9 blocks from the cannon.
        assertFalse(HarpoonAimingController.isAiming());
        assertEquals(30.0F, Minecraft.getInstance().player.getYRot(), 1.0E-4F);
        assertEquals(0.0F, clientCannon(CANNON).getCannonYaw());
        // The client stops aiming at once, but the server clears its aiming record only on the
        // next tick.
        Console.run("tick");
        assertNull(HarpoonCannonBlockEntity.getAimingCannon(Main.serverPlayer()));
    }

    @Test
    void pitchIsClampedPerMount() throws Exception {
        Console.newWorld();
        // Each row is block id, position, lowest pitch, highest pitch. All three mounts share one
        // world, so the positions must not overlap.
        Object[][] mounts = {
                {"harpoon_cannon", CANNON, -45.0F, 75.0F},
                {"wall_harpoon_cannon", new BlockPos(3, 1, -3), -125.0F, 125.0F},
                {"ceiling_harpoon_cannon", new BlockPos(-3, 2, -3), -90.0F, 45.0F}};
        for (Object[] mount : mounts) {
            BlockPos pos = (BlockPos) mount[1];
            takeControls((String) mount[0], pos);

            // A -10000 count turn asks for +1500 degrees of pitch, which the mount clamps to its
            // highest value.
            Console.run("turn 0 -10000");
            assertEquals(mount[3], clientCannon(pos).getCannonPitch(), (String) mount[0]);
            // The opposite turn asks for -1500 degrees and is clamped to the lowest value. The
            // ticks let the server copy match.
            Console.run("turn 0 10000", "tick 2");
            assertEquals(mount[2], clientCannon(pos).getCannonPitch(), (String) mount[0]);
            assertEquals(mount[2], serverCannon(pos).getCannonPitch(), (String) mount[0]);

            // Controls are released before the next mount, so takeControls starts from a player
            // who is not aiming.
            Console.run("sneak on", "tick");
            assertFalse(HarpoonAimingController.isAiming());
        }
    }
}

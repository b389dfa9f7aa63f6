/*
 * Tests riding a rope strand with the ascender, powered by the air in a worn copper backtank.
 * ropeAndAscender builds the scene, which RenderingTest reuses: a cannon on a stone pillar fires
 * at a stone column, then the player is given the ascender and placed under the strand.
 * wearBacktank puts a backtank with a set air value in the chest slot. The tests check the
 * conditions for boarding, speed and direction along the strand, air spent per distance, jumping
 * off, and detaching when the air runs out.
 */
package net.galbenor.harpoons;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.simibubi.create.content.equipment.armor.BacktankUtil;
import dev.simulated_team.simulated.content.blocks.rope.strand.client.ClientLevelRopeManager;
import dev.simulated_team.simulated.content.blocks.rope.strand.client.ClientRopeStrand;
import dev.simulated_team.simulated.content.blocks.rope.strand.client.ZiplineClientManager;
import net.galbenor.harpoons.config.HarpoonsServerConfig;
import net.minecraft.client.Minecraft;
import net.minecraft.client.main.Main;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.phys.Vec3;
import org.joml.Vector3d;
import org.junit.jupiter.api.Test;

/** Job 23: riding a rope with the ascender, powered by a worn copper backtank. */
class RopeAscenderTest {
    /**
     * Printed both when a worn backtank starts empty and when it runs dry mid-ride.
     */
    private static final String NO_PRESSURE = "[actionbar] The copper backtank has no pressure left";

    /** A cannon on a stone pillar fires at a wall: a strand from (0.5,4.5,0.5) north to near (0.5,5.87,-13), high enough to hang from. */
    static void ropeAndAscender() throws Exception {
        Console.newWorld();
        // Giving air to slot 0 empties the hand. The tp then aims at the cannon so the empty-hand
        // use fires, and ten ticks let the harpoon embed. The last tp puts the player under the
        // strand at yaw 180, facing north toward the wall.
        Console.run("setblock 0 1 0 minecraft:stone", "setblock 0 2 0 minecraft:stone", "setblock 0 3 0 minecraft:stone",
                "setblock 0 4 0 droingos_harpoons:harpoon_cannon[facing=north]", "setblock 0 4 -14 minecraft:stone",
                "setblock 0 5 -14 minecraft:stone", "setblock 0 6 -14 minecraft:stone", "setblock 0 7 -14 minecraft:stone",
                "give droingos_harpoons:harpoon 3", "use 0 4 0 up", "give minecraft:air 0", "tp 0.969 4 3 180 15.7", "use",
                "tick 10", "give droingos_harpoons:rope_ascender", "tp 0.5 3 -3 180 0");
    }

    static void wearBacktank(int air) {
        // The item component sets the backtank's air directly. A backtank given without it, as in
        // the boarding test, has no pressure.
        Console.run("item chest create:copper_backtank[create:backtank_air=" + air + "]");
    }

    private static int serverAir() {
        // Reads the server-side chest stack, not the client copy.
        return BacktankUtil.getAir(Main.serverPlayer().getItemBySlot(EquipmentSlot.CHEST));
    }

    @Test
    void embarkNeedsABacktankWithAir() throws Exception {
        ropeAndAscender();
        assertTrue(Console.run("ride").contains("[actionbar] The rope ascender needs a copper backtank"));
        assertNull(ZiplineClientManager.ridingRope);

        // A backtank with no air component gives NO_PRESSURE, and the player still does not board.
        assertTrue(Console.run("item chest create:copper_backtank", "ride").contains(NO_PRESSURE));
        assertNull(ZiplineClientManager.ridingRope);

        wearBacktank(900);
        // A successful ride prints nothing at all and sets the client's ridingRope.
        assertEquals("", Console.run("ride"));
        assertNotNull(ZiplineClientManager.ridingRope);
    }

    @Test
    void poweredRideFollowsFacingSpendsAirAndJumpsOff() throws Exception {
        ropeAndAscender();
        wearBacktank(900);
        // One tick gets the ride moving before the start position is recorded.
        Console.run("ride", "key up on", "tick");
        double speed = HarpoonsServerConfig.ASCENDER_MOVEMENT_SPEED.get();
        Vec3 start = Minecraft.getInstance().player.position();
        ClientRopeStrand strand = ClientLevelRopeManager.getOrCreate(Minecraft.getInstance().level).getStrand(ZiplineClientManager.ridingRope);
        Vector3d first = strand.getPoints().getFirst().position();
        Vector3d last = strand.getPoints().getLast().position();
        // This is the unit vector from the strand's first point to its last, used to check the
        // direction of travel.
        Vec3 along = new Vec3(last.x - first.x, last.y - first.y, last.z - first.z).normalize();

        Console.run("tick 40");
        Vec3 moved = Minecraft.getInstance().player.position().subtract(start);
        assertEquals(40 * speed, moved.length(), 0.01D);
        // A dot product of 1 means the 40-tick move lies exactly along the strand, toward its far
        // end.
        assertEquals(1.0D, moved.normalize().dot(along), 1.0E-3D);
        String player = Console.run("data entity");
        // The server's saved PosZ must equal the client's Z, so the position the ascender moved to
        // has reached the server.
        assertTrue(player.contains("PosZ:" + Minecraft.getInstance().player.getZ() + "d"), player);
        // By this point four packets of air have been charged. For instance, 5 air per packet
        // would leave 880.
        assertTrue(player.contains("{create:backtank_air:" + (900 - 4 * HarpoonsServerConfig.ascenderAirPerPacket()) + "}"), player);

        // Facing the cannon, the same key drives back down the rope.
        Console.run("tp " + start.x + " " + start.y + " " + start.z + " 0 0", "tick");
        start = Minecraft.getInstance().player.position();
        Console.run("tick");
        assertEquals(-speed, Minecraft.getInstance().player.position().subtract(start).dot(along), 1.0E-3D);

        start = Minecraft.getInstance().player.position();
        Console.run("key up off", "key jump on", "tick", "key jump off");
        double power = HarpoonsServerConfig.ASCENDER_JUMP_POWER.get();
        assertNull(ZiplineClientManager.ridingRope);
        Vec3 jump = Minecraft.getInstance().player.position().subtract(start);
        // The jump leaves the rope with full power along +z, the facing direction, and 0.82 of it
        // upward; a power of 1 would give (0, 0.82, 1).
        assertEquals(0.0D, jump.distanceTo(new Vec3(0.0D, power * 0.82D, power)), 1.0E-6D);
    }

    @Test
    void runningDryMidRideDetaches() throws Exception {
        ropeAndAscender();
        // The backtank holds exactly one packet of air. Ten ticks spend it to 0 while the player
        // is still riding, and the next tick finds nothing to spend.
        wearBacktank(HarpoonsServerConfig.ascenderAirPerPacket());
        Console.run("ride", "key up on", "tick 10");
        assertEquals(0, serverAir());

        String out = Console.run("tick", "key up off");
        assertTrue(out.contains("[sound] minecraft:block.fire.extinguish"), out);
        assertTrue(out.contains(NO_PRESSURE), out);
        assertNull(ZiplineClientManager.ridingRope);
    }
}

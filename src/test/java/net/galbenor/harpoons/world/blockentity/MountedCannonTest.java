/*
 * Exercises the mounted harpoon cannon end to end through Console commands on the integrated
 * server. The commands cover placement by mount type, loading up to sixteen harpoons, the fire and
 * release buttons, the cooldown, rope anchoring and recall, redstone control, explosive shots,
 * anchor loss, breaking, and wrench rotation. Most tests start from cannonFacingWall: a fresh
 * world with a north-facing cannon at 0 1 0, a stone column ten blocks north, and an empty hand.
 * The package-visible helpers (level, cannon, entities, strands, cannonFacingWall, FIRE_BUTTON)
 * are reused by the reel tests. Each assertion reads server-side state or the Console's printed
 * lines.
 */
package net.galbenor.harpoons.world.blockentity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.simulated_team.simulated.content.blocks.rope.strand.server.ServerLevelRopeManager;
import java.util.List;
import net.galbenor.harpoons.Console;
import net.galbenor.harpoons.registry.ModItems;
import net.galbenor.harpoons.world.entity.HarpoonProjectileEntity;
import net.galbenor.harpoons.world.item.HarpoonLifecycle;
import net.minecraft.client.main.Main;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;

/** Jobs 3-10 and 13-16: the mounted harpoon cannon. */
public class MountedCannonTest {
    private static final BlockPos CANNON = new BlockPos(0, 1, 0);
    /**
     * Both strings are Console commands that put the player at the same spot and differ only in
     * the point looked at. A following bare "use" then lands on that part of the cannon.
     */
    public static final String FIRE_BUTTON = Console.tpLookingAt(0.969D, 1.0D, 3.0D, 0.969D, 2.077D, 1.072D);
    private static final String RELEASE_BUTTON = Console.tpLookingAt(0.969D, 1.0D, 3.0D, 0.969D, 1.846D, 1.168D);

    static ServerLevel level() {
        return Main.serverPlayer().serverLevel();
    }

    static HarpoonCannonBlockEntity cannon() {
        return (HarpoonCannonBlockEntity) level().getBlockEntity(CANNON);
    }

    /**
     * Keeps only the server-level entities of the given runtime type, in the level's iteration
     * order.
     */
    static List<Entity> entities(Class<?> type) {
        return level().getEntities().stream().filter(type::isInstance).toList();
    }

    /**
     * Counts the rope strands the rope manager holds for this level, so 0 means every rope has
     * been removed.
     */
    static int strands() {
        return ServerLevelRopeManager.getOrCreate(level()).getStrands().size();
    }

    /**
     * Same setup with no config change, so defaults apply.
     */
    public static void cannonFacingWall(String ammo, int count) throws Exception {
        cannonFacingWall(ammo, count, "");
    }

    /** A north-facing floor cannon at 0 1 0, loaded under the given config, with a stone wall ten blocks north. */
    static void cannonFacingWall(String ammo, int count, String config) throws Exception {
        Console.newWorld();
        // An empty config string keeps the defaults. Otherwise the config is applied to the fresh
        // world before the cannon is placed and loaded.
        if (!config.isEmpty()) {
            Console.config(config);
        }
        // The stone at 0 2..4 -10 is the target column. The plain use loads the whole stack, which
        // fits for counts up to sixteen. Replacing the hand with air makes the later uses
        // empty-handed.
        Console.run("setblock 0 1 0 droingos_harpoons:harpoon_cannon[facing=north]", "setblock 0 2 -10 minecraft:stone",
                "setblock 0 3 -10 minecraft:stone", "setblock 0 4 -10 minecraft:stone",
                "give droingos_harpoons:" + ammo + " " + count, "use 0 1 0 up", "give minecraft:air 0");
    }

    @Test
    void cannonItemPicksFloorWallOrCeilingMountAndNeedsSturdySupport() throws Exception {
        Console.newWorld();
        // Eight cannon items are given and eight uses are tried. Six place a cannon: one floor
        // cannon, four wall cannons on the faces of 5 1 0, and one ceiling cannon under 0 3 5. The
        // two uses against the new floor cannon itself place nothing, which leaves the asserted 2
        // in hand.
        Console.run("setblock 5 1 0 minecraft:stone", "setblock 0 3 5 minecraft:stone", "tp 0.5 1 2.5 180 30",
                "give droingos_harpoons:harpoon_cannon 8", "use 0 0 0 up", "use 5 1 0 north", "use 5 1 0 east",
                "use 5 1 0 south", "use 5 1 0 west", "use 0 3 5 down", "use 0 1 0 east", "use 0 1 0 down");
        assertEquals("droingos_harpoons:harpoon_cannon[facing=south]", level().getBlockState(CANNON).toString());
        for (String face : List.of("north", "east", "south", "west")) {
            // Each wall cannon sits in the neighbour of the stone on that face and starts at
            // mount_rotation 0.
            BlockPos placed = new BlockPos(5, 1, 0).relative(net.minecraft.core.Direction.byName(face));
            assertEquals("droingos_harpoons:wall_harpoon_cannon[facing=" + face + ",mount_rotation=0]",
                    level().getBlockState(placed).toString());
        }
        // The ceiling cannon hangs one block under the stone at 0 3 5.
        assertEquals("droingos_harpoons:ceiling_harpoon_cannon[facing=south]", level().getBlockState(new BlockPos(0, 2, 5)).toString());
        assertTrue(level().getBlockState(new BlockPos(1, 1, 0)).isAir());
        assertTrue(level().getBlockState(new BlockPos(0, 0, 0)).is(net.minecraft.world.level.block.Blocks.STONE));
        assertEquals(2, Main.serverPlayer().getMainHandItem().getCount());
    }

    @Test
    void loadingFillsTheMagazineToSixteen() throws Exception {
        Console.newWorld();
        Console.run("setblock 0 1 0 droingos_harpoons:harpoon_cannon[facing=north]");
        // Three harpoons go in and the hand empties. Giving 20 more loads only the 13 that fit
        // under sixteen and leaves 7. A use on a full cannon takes none.
        assertTrue(Console.run("give droingos_harpoons:harpoon 3", "use 0 1 0 up").contains("[actionbar] Loaded 3 harpoons \u2014 3/16"));
        assertTrue(Main.serverPlayer().getMainHandItem().isEmpty());
        assertTrue(Console.run("give droingos_harpoons:harpoon 20", "use 0 1 0 up").contains("Loaded 13 harpoons \u2014 16/16"));
        assertEquals(7, Main.serverPlayer().getMainHandItem().getCount());
        assertTrue(Console.run("use 0 1 0 up").contains("[actionbar] Harpoon cannon full: 16/16"));
        assertEquals(7, Main.serverPlayer().getMainHandItem().getCount());
        String data = Console.run("data block 0 1 0");
        // Splitting on the zero-hook lifecycle tag and subtracting one counts its matches. Sixteen
        // matches means each loaded harpoon keeps its own lifecycle record.
        assertEquals(16, data.split("harpoon_lifecycle:\\{successful_hooks:0").length - 1, data);
    }

    @Test
    void emptyHandUseOffTheButtonsShowsTheStatus() throws Exception {
        cannonFacingWall("harpoon", 2);
        // Looking down at -60 misses both buttons, so the empty-hand use prints the status line
        // instead.
        assertTrue(Console.run("tp 0.5 1 3 0 -60", "use 0 1 0 up").contains("[actionbar] Harpoons: 2/16 | Rope: IDLE +0.000"));
    }

    @Test
    void fireButtonLaunchesAlongTheAimThenWaitsOutTheCooldown() throws Exception {
        cannonFacingWall("explosive_harpoon", 3);
        assertTrue(Console.run(FIRE_BUTTON, "use").contains("[actionbar] Harpoons: 2/16"));
        HarpoonProjectileEntity harpoon = (HarpoonProjectileEntity) entities(HarpoonProjectileEntity.class).getFirst();
        // The harpoon starts exactly at the muzzle and flies exactly along the world aim
        // direction, within 1e-9.
        assertEquals(0.0D, harpoon.position().distanceTo(cannon().getMuzzlePosition()), 1.0E-9D);
        assertEquals(0.0D, harpoon.getDeltaMovement().normalize().distanceTo(cannon().getWorldAimDirection()), 1.0E-9D);

        // An immediate second press does not fire during the cooldown. After 10 ticks the next
        // press fires, dropping the count from 2 to 1.
        Console.run("use");
        assertEquals(2, cannon().getAmmoCount());
        Console.run("tick 10", "use");
        assertEquals(1, cannon().getAmmoCount());

        // The last harpoon is fired, and a press at 0/16 reports the empty message.
        Console.run("tick 10", "use", "tick 10");
        assertTrue(Console.run("use").contains("[actionbar] Harpoon cannon is empty"));
    }

    @Test
    void harpoonAnchorsRopeAndRecallReturnsIt() throws Exception {
        cannonFacingWall("harpoon", 2);
        // Ten ticks let the shot reach the wall. The anchor takes the air block in front of the
        // stone at 0 2 -10 and faces south, back toward the cannon.
        String anchored = Console.run(FIRE_BUTTON, "use", "tick 10");
        assertTrue(anchored.contains("[actionbar] Harpoon anchored; rope connecting"), anchored);
        BlockPos anchor = new BlockPos(0, 2, -9);
        assertInstanceOf(HarpoonAnchorBlockEntity.class, level().getBlockEntity(anchor));
        assertEquals("droingos_harpoons:harpoon_anchor[facing=south]", level().getBlockState(anchor).toString());
        assertTrue(cannon().getRopeHolder().ownsRope());
        assertEquals(1, HarpoonLifecycle.get(cannon().getActiveHarpoonCopy()).successfulHooks());

        // A button press while a harpoon is out recalls it. The strand is removed, the anchor
        // block clears, and the ammo goes back to 2. The returned harpoon in slot 0 keeps its one
        // successful hook.
        assertTrue(Console.run("use").contains("[actionbar] Harpoon recalled"));
        assertEquals(0, strands());
        assertTrue(level().getBlockState(anchor).isAir());
        assertEquals(2, cannon().getAmmoCount());
        assertTrue(Console.run("data block 0 1 0").contains("{Slot:0b,Stack:{id:\"droingos_harpoons:harpoon\",count:1,"
                + "components:{droingos_harpoons:harpoon_lifecycle:{successful_hooks:1"));
    }

    @Test
    void releaseButtonEjectsTheChamberedOrTheDeployedHarpoon() throws Exception {
        cannonFacingWall("harpoon", 2);
        // With nothing deployed, the release button drops one chambered harpoon as an item above
        // the cannon, at 0.5 1.85 0.5.
        assertTrue(Console.run(RELEASE_BUTTON, "use").contains("[actionbar] Harpoon ejected - 1/16"));
        assertEquals(new Vec3(0.5D, 1.85D, 0.5D).toString(), entities(ItemEntity.class).getFirst().position().toString());

        // The remaining harpoon is fired and anchored. Releasing then drops the deployed one at
        // the anchor's z of -9, removes the rope and clears the anchor.
        Console.run("tick 10", FIRE_BUTTON, "use", "tick 10", RELEASE_BUTTON);
        assertTrue(Console.run("use").contains("[actionbar] Harpoon ejected - 0/16"));
        assertEquals(0, strands());
        assertTrue(level().getBlockState(new BlockPos(0, 2, -9)).isAir());
        Vec3 dropped = entities(ItemEntity.class).getLast().position();
        assertEquals(-9.0D, dropped.z, 1.0E-9D);

        // With no chambered and no deployed harpoon, a release does nothing but report.
        assertTrue(Console.run("use").contains("[actionbar] No harpoon to eject"));
    }

    @Test
    void rearRedstoneFiresThenRecalls() throws Exception {
        cannonFacingWall("harpoon", 2);
        // Power from the block behind the north-facing cannon fires it. The 12 ticks let the shot
        // anchor.
        Console.run("setblock 0 1 1 minecraft:redstone_block", "tick 12");
        assertTrue(cannon().getRopeHolder().ownsRope());
        // Power is cut for a tick and then restored. That second powering recalls the harpoon,
        // restoring ammo 2 and leaving no strand.
        Console.run("setblock 0 1 1 minecraft:air", "tick", "setblock 0 1 1 minecraft:redstone_block", "tick");
        assertFalse(cannon().hasActiveHarpoon());
        assertEquals(0, strands());
        assertEquals(2, cannon().getAmmoCount());
    }

    @Test
    void explosiveHarpoonExplodesWhereItStrikes() throws Exception {
        cannonFacingWall("explosive_harpoon", 2);
        String blast = Console.run(FIRE_BUTTON, "use", "tick 10");
        // The printed explosion line is x y z power. The default power is 4.0, and the blast
        // removes the stone at 0 3 -10 and the anchor spot.
        assertTrue(blast.contains("[explosion] 0.50 2.93 -8.95 4.0\n"), blast);
        assertTrue(level().getBlockState(new BlockPos(0, 3, -10)).isAir());
        assertTrue(level().getBlockState(new BlockPos(0, 2, -9)).isAir());

        cannonFacingWall("explosive_harpoon", 1);
        // The config is applied after the world is set up, and the next shot uses it. Power drops
        // to 2.5, and with block damage off the stone survives.
        Console.config("[explosiveHarpoons]\nexplosionDamagesBlocks = false\nexplosionPower = 2.5\n");
        assertTrue(Console.run(FIRE_BUTTON, "use", "tick 10").contains("[explosion] 0.50 2.93 -8.95 2.5\n"));
        assertTrue(level().getBlockState(new BlockPos(0, 3, -10)).is(net.minecraft.world.level.block.Blocks.STONE));

        cannonFacingWall("explosive_harpoon", 1);
        Console.config("[explosiveHarpoons]\nexplosionPower = 2.5\n");
        // A player standing in the line of fire at z -4 is struck first, so the blast happens at z
        // -3.40 instead of at the wall, still at power 2.5.
        String player = Console.run("tp 0.5 2.3 -4", "setblock 0 1 1 minecraft:redstone_block", "tick 3");
        assertTrue(player.contains("[explosion] 0.50 3.18 -3.40 2.5\n"), player);
    }

    @Test
    void anchorWithoutSupportClearsTheCannonAndDropsTheHarpoon() throws Exception {
        cannonFacingWall("harpoon", 1);
        // Removing the stone behind the anchor removes its support. Within two ticks the anchor is
        // gone, the cannon no longer tracks a harpoon or owns the rope, and the harpoon drops at z
        // -9.
        Console.run(FIRE_BUTTON, "use", "tick 10", "setblock 0 2 -10 minecraft:air", "tick 2");
        assertTrue(level().getBlockState(new BlockPos(0, 2, -9)).isAir());
        assertFalse(cannon().hasActiveHarpoon());
        assertFalse(cannon().getRopeHolder().ownsRope());
        ItemEntity dropped = (ItemEntity) entities(ItemEntity.class).getFirst();
        assertTrue(dropped.getItem().is(ModItems.HARPOON.get()));
        // The tracked harpoon is dropped, keeping the hook it made.
        assertEquals(1, HarpoonLifecycle.get(dropped.getItem()).successfulHooks());
        assertEquals(-9.0D, dropped.getZ(), 1.0E-9D);
    }

    @Test
    void breakingTheCannonReleasesTheRopeAndDropsEveryHarpoon() throws Exception {
        cannonFacingWall("harpoon", 3);
        // One of the three harpoons is out on a rope. Breaking the cannon removes the rope and
        // anchor, and the deployed harpoon plus the two still loaded drop as three item entities.
        Console.run(FIRE_BUTTON, "use", "tick 10", "break 0 1 0");
        assertEquals(0, strands());
        assertTrue(level().getBlockState(new BlockPos(0, 2, -9)).isAir());
        assertNull(level().getBlockEntity(CANNON));
        assertEquals(3, entities(ItemEntity.class).size());
    }

    @Test
    void wrenchTurnsFloorCannonsAndStepsWallMounts() throws Exception {
        Console.newWorld();
        // A wrench use on a floor cannon turns its facing from north to east.
        Console.run("setblock 0 1 0 droingos_harpoons:harpoon_cannon[facing=north]", "give create:wrench", "use 0 1 0 up");
        assertEquals("droingos_harpoons:harpoon_cannon[facing=east]", level().getBlockState(CANNON).toString());

        Console.run("setblock 4 2 0 minecraft:stone", "setblock 4 2 -1 droingos_harpoons:wall_harpoon_cannon[facing=north]");
        HarpoonCannonBlockEntity wall = (HarpoonCannonBlockEntity) level().getBlockEntity(new BlockPos(4, 2, -1));
        Vec3 muzzle = wall.getMuzzlePosition();
        // Each wrench use on a wall cannon keeps facing north and steps mount_rotation 1, 2, 3,
        // then wraps to 0.
        for (int rotation : new int[] {1, 2, 3, 0}) {
            Console.run("use 4 2 -1 north");
            assertEquals("droingos_harpoons:wall_harpoon_cannon[facing=north,mount_rotation=" + rotation + "]",
                    level().getBlockState(new BlockPos(4, 2, -1)).toString());
        }
        // The muzzle was captured at rotation 0, and the loop also ended at 0. One more step to
        // rotation 1 moves the muzzle by at least 0.01.
        Console.run("use 4 2 -1 north");
        assertFalse(muzzle.distanceTo(wall.getMuzzlePosition()) < 0.01D);
    }
}

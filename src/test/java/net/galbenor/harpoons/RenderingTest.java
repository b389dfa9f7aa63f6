/*
 * Checks what the mod's renderers draw by reading ModelBlockRenderer.DRAWN after console "render"
 * commands; each entry holds a model id and its pose matrix. The helpers filter draws by id, turn
 * a pose into Euler degrees, or map model-space points into world space, so the tests compare
 * angles, directions and positions instead of raw matrices. Scenes come from
 * MountedCannonTest.cannonFacingWall and RopeAscenderTest.ropeAndAscender. The tests cover the
 * cannon's parts, harpoon and rope orientation, the placed handheld cannon's facing, and the
 * ascender's gears, needle and arm poses.
 */
package net.galbenor.harpoons;

import static net.galbenor.harpoons.world.blockentity.MountedCannonTest.FIRE_BUTTON;
import static net.galbenor.harpoons.world.blockentity.MountedCannonTest.cannonFacingWall;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import net.galbenor.harpoons.world.blockentity.HarpoonAnchorBlockEntity;
import net.galbenor.harpoons.world.blockentity.HarpoonCannonBlockEntity;
import net.galbenor.harpoons.world.entity.HarpoonProjectileEntity;
import net.minecraft.client.Minecraft;
import net.minecraft.client.main.Main;
import net.minecraft.client.renderer.block.ModelBlockRenderer;
import net.minecraft.core.BlockPos;
import net.minecraft.world.phys.Vec3;
import org.joml.Quaternionf;
import org.joml.Vector3f;
import org.junit.jupiter.api.Test;

/** Job 24: what the mod's renderers draw, read from the models the stand-in records with their poses. */
class RenderingTest {
    /**
     * Keeps every draw whose model id equals the given one exactly, in the order DRAWN lists them.
     */
    private static List<ModelBlockRenderer.Drawn> drawn(String model) {
        return ModelBlockRenderer.DRAWN.stream().filter(draw -> draw.model().equals(model)).toList();
    }

    /**
     * Fails, with the model id as the message, unless exactly one draw matched.
     */
    private static ModelBlockRenderer.Drawn only(String model) {
        List<ModelBlockRenderer.Drawn> draws = drawn(model);
        assertEquals(1, draws.size(), model);
        return draws.getFirst();
    }

    /** The pose's rotation as Euler angles in degrees (about X, Y, Z). */
    private static Vector3f angles(ModelBlockRenderer.Drawn draw) {
        // Normalising removes scale before the rotation is read. The YXZ decomposition puts the
        // angle about X in x, about Y in y and about Z in z, and multiplying by 180/π gives
        // degrees, so a yaw of π/6 reads as y = 30.
        return draw.pose().getNormalizedRotation(new Quaternionf()).getEulerAnglesYXZ(new Vector3f()).mul((float) (180.0D / Math.PI));
    }

    /**
     * Converts the angle words parsed from printed render lines.
     */
    private static float radians(String degrees) {
        return (float) Math.toRadians(Double.parseDouble(degrees));
    }

    /**
     * The full pose, translation included, is applied. Point (0,0,0) gives the model origin in the
     * world, and subtracting two mapped points gives a world direction.
     */
    private static Vec3 point(ModelBlockRenderer.Drawn draw, float x, float y, float z) {
        Vector3f point = draw.pose().transformPosition(new Vector3f(x, y, z));
        return new Vec3(point.x, point.y, point.z);
    }

    /**
     * Passes when the distance between the two vectors is within delta, so a single tolerance
     * covers all three components.
     */
    private static void assertNear(Vec3 expected, Vec3 actual, double delta) {
        assertEquals(0.0D, expected.distanceTo(actual), delta, expected + " vs " + actual);
    }

    /**
     * Reads from the server level. type.cast throws if the block entity is of another type, and
     * returns null when there is none.
     */
    private static <T> T server(BlockPos pos, Class<T> type) {
        return type.cast(Main.serverPlayer().serverLevel().getBlockEntity(pos));
    }

    @Test
    void cannonPartsFollowAimButtonsRecoilAndMount() throws Exception {
        cannonFacingWall("harpoon", 2);
        // A block entity is aimed directly here, not by button. The 40 ticks below let the parts
        // reach yaw 30 and pitch 20 before the frame is drawn.
        server(BlockPos.ZERO.above(), HarpoonCannonBlockEntity.class).setAim(30.0F, 20.0F);
        Console.run("tick 40", "render");
        assertEquals(0.0F, angles(only("droingos_harpoons:block/harpoon_cannon_base")).length(), 1.0E-5F);
        // The yaw part turns only about Y. The pitch part carries the yaw too, so it is checked
        // for both x = 20 and y = 30.
        assertEquals(30.0F, angles(only("droingos_harpoons:block/harpoon_cannon_yaw")).y, 1.0E-3F);
        Vector3f pitch = angles(only("droingos_harpoons:block/harpoon_cannon_pitch"));
        assertEquals(20.0F, pitch.x, 1.0E-3F);
        assertEquals(30.0F, pitch.y, 1.0E-3F);
        assertEquals(1, drawn("droingos_harpoons:item/harpoon").size());

        // Firing moves the fire button away from the base's origin and kicks the pitch above 20.5.
        // Ten ticks later both are back, so the recoil is short-lived.
        Console.run(FIRE_BUTTON, "use", "render");
        Vec3 base = point(only("droingos_harpoons:block/harpoon_cannon_base"), 0, 0, 0);
        assertTrue(base.distanceTo(point(only("droingos_harpoons:block/harpoon_cannon_fire_button"), 0, 0, 0)) > 0.01D);
        assertTrue(angles(only("droingos_harpoons:block/harpoon_cannon_pitch")).x > 20.5F);
        Console.run("tick 10", "render");
        assertNear(base, point(only("droingos_harpoons:block/harpoon_cannon_fire_button"), 0, 0, 0), 1.0E-6D);
        assertEquals(20.0F, angles(only("droingos_harpoons:block/harpoon_cannon_pitch")).x, 1.0E-3F);
        assertEquals(1, drawn("droingos_harpoons:item/harpoon").size(), "only the anchor's harpoon, none loaded while deployed");

        // These commands clear the first cannon and the wall it fired at, then add an east-facing
        // wall cannon and a ceiling cannon. That leaves two bases: the first turns its up axis to
        // +x and the second turns it to -y.
        Console.run("setblock 0 1 0 minecraft:air", "setblock 0 1 -10 minecraft:air", "setblock 0 2 -10 minecraft:air",
                "setblock 0 3 -10 minecraft:air", "setblock 3 1 0 minecraft:stone",
                "setblock 4 1 0 droingos_harpoons:wall_harpoon_cannon[facing=east]", "setblock 0 3 3 minecraft:stone",
                "setblock 0 2 3 droingos_harpoons:ceiling_harpoon_cannon[facing=north]", "render");
        List<ModelBlockRenderer.Drawn> bases = drawn("droingos_harpoons:block/harpoon_cannon_base");
        assertNear(new Vec3(1, 0, 0), point(bases.get(0), 0, 1, 0).subtract(point(bases.get(0), 0, 0, 0)), 1.0E-5D);
        assertNear(new Vec3(0, -1, 0), point(bases.get(1), 0, 1, 0).subtract(point(bases.get(1), 0, 0, 0)), 1.0E-5D);
    }

    @Test
    void harpoonsPointAlongTheirFlightAndRopesRunToTheirEnds() throws Exception {
        cannonFacingWall("harpoon", 2);
        // The rope renderer starts tracking cannons on the first frame drawn in a new level.
        Console.run("render", FIRE_BUTTON, "use", "tick", "render");
        // The first server entity is taken to be the harpoon in flight.
        HarpoonProjectileEntity flying = (HarpoonProjectileEntity) Main.serverPlayer().serverLevel().getEntities().getFirst();
        ModelBlockRenderer.Drawn projectile = drawn("droingos_harpoons:item/harpoon").getLast();
        // The harpoon model's -Z axis is its tip. It must line up with the normalised velocity.
        assertNear(flying.getDeltaMovement().normalize(), point(projectile, 0, 0, -1).subtract(point(projectile, 0, 0, 0)), 1.0E-5D);
        List<ModelBlockRenderer.Drawn> sagging = drawn("simulated:block/rope");
        // The sag check needs at least three segments. The middle segment must be lower than
        // halfway between the rope's start and the harpoon; with a start at y 1.5 and a harpoon at
        // 3.5, the middle must be below 2.5.
        Vec3 middle = point(sagging.get(sagging.size() / 2), 0.5F, 0, 0.5F);
        Vec3 start = point(sagging.getFirst(), 0.5F, 0, 0.5F);
        assertTrue(sagging.size() >= 3 && middle.y < start.y + (flying.getY() - start.y) / 2.0D);

        // After ten ticks the harpoon has embedded and an anchor block entity exists at 0 2 -9.
        // The printed frame is kept so its angles can be parsed below.
        String frame = Console.run("tick 10", "render");
        HarpoonAnchorBlockEntity anchor = server(new BlockPos(0, 2, -9), HarpoonAnchorBlockEntity.class);
        ModelBlockRenderer.Drawn embedded = only("droingos_harpoons:item/harpoon");
        assertNear(anchor.getEmbeddedDirection(), point(embedded, 0, 0, -1).subtract(point(embedded, 0, 0, 0)), 1.0E-5D);
        List<ModelBlockRenderer.Drawn> rope = drawn("simulated:block/rope");
        // Each segment runs from model y 0 to y 1. The first starts at the cannon's point
        // (0.5,1.5,0.5), and the last ends at the anchor's visual attachment point.
        assertNear(new Vec3(0.5D, 1.5D, 0.5D), point(rope.getFirst(), 0.5F, 0, 0.5F), 1.0E-5D);
        assertNear(anchor.getVisualAttachmentPoint(anchor.getBlockPos(), anchor.getBlockState()),
                point(rope.getLast(), 0.5F, 1, 0.5F), 1.0E-5D);
        // The printed rotation of each stretched segment turns the model's up axis along the segment.
        List<String[]> printed = frame.lines().filter(line -> line.startsWith("[render] simulated:block/rope at")).map(line -> line.split(" ")).toList();
        for (int index = 0; index < rope.size(); index++) {
            String[] words = printed.get(index);
            Vector3f up = new Quaternionf().rotateYXZ(radians(words[8]), radians(words[7]), radians(words[9])).transform(new Vector3f(0, 1, 0));
            Vec3 along = point(rope.get(index), 0.5F, 1, 0.5F).subtract(point(rope.get(index), 0.5F, 0, 0.5F)).normalize();
            assertNear(along, new Vec3(up.x, up.y, up.z), 0.01D);
        }

        // Using the handheld cannon on the floor cannon draws extra rope segments after the
        // existing rope's. That new run starts at the cannon and must end within a block of the
        // player's eyes.
        Console.run("give droingos_harpoons:handheld_harpoon_cannon_regular", "tp 3.5 1 3.5 0 0", "use 0 1 0 up", "render");
        List<ModelBlockRenderer.Drawn> selected = drawn("simulated:block/rope").subList(rope.size(), drawn("simulated:block/rope").size());
        assertNear(new Vec3(0.5D, 1.5D, 0.5D), point(selected.getFirst(), 0.5F, 0, 0.5F), 1.0E-5D);
        assertTrue(point(selected.getLast(), 0.5F, 1, 0.5F).distanceTo(Minecraft.getInstance().player.getEyePosition()) < 1.0D);
    }

    @Test
    void placedHandheldCannonTurnsToItsFacing() throws Exception {
        Console.newWorld();
        // A fresh world holds only this block, so the one handheld_harpoon_empty draw belongs to
        // it. Its up axis must point east (+x).
        Console.run("setblock 0 1 0 droingos_harpoons:handheld_harpoon_cannon[facing=east]", "render");
        ModelBlockRenderer.Drawn cannon = only("droingos_harpoons:item/handheld_harpoon_empty");
        assertNear(new Vec3(1, 0, 0), point(cannon, 0, 1, 0).subtract(point(cannon, 0, 0, 0)), 1.0E-5D);
    }

    @Test
    void ascenderGearsTurnAndNeedleShowsPressureWhileArmsAimALoadedCannon() throws Exception {
        RopeAscenderTest.ropeAndAscender();
        RopeAscenderTest.wearBacktank(450);
        // Two ticks of powered riding turn the right gear +48 and the left gear -48 about Z, and
        // the top gear 48 about Y.
        Console.run("ride", "key up on", "tick 2", "render");
        Vec3 body = point(only("droingos_harpoons:item/rope_ascender"), 0, 0, 0);
        assertEquals(48.0F, angles(only("droingos_harpoons:item/rope_ascender/right_gear")).z, 1.0E-3F);
        assertEquals(-48.0F, angles(only("droingos_harpoons:item/rope_ascender/left_gear")).z, 1.0E-3F);
        assertEquals(48.0F, angles(only("droingos_harpoons:item/rope_ascender/top_gear")).y, 1.0E-3F);
        // A 450 backtank over 900 gives a ratio of 0.5. The needle then sits 3.75 * 0.5 / 16 =
        // 0.1171875 blocks along x from the body's origin.
        float pressure = 450.0F / 900.0F;
        assertEquals(3.75F * pressure / 16.0F, point(only("droingos_harpoons:item/rope_ascender/needle"), 0, 0, 0).x - body.x, 1.0E-4F);

        // Holding the _regular variant prints raised arm angles. The plain handheld_harpoon_cannon
        // item prints all zeros.
        assertTrue(Console.run("give droingos_harpoons:handheld_harpoon_cannon_regular", "render")
                .contains("[render] player head 0.00 arms right -1.48 -0.10 0.02 left -1.32 0.56 -0.10"));
        assertTrue(Console.run("give droingos_harpoons:handheld_harpoon_cannon", "render")
                .contains("[render] player head 0.00 arms right 0.00 0.00 0.00 left 0.00 0.00 0.00"));
    }
}

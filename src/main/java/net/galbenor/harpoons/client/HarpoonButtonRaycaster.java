/*
 * Finds which harpoon cannon button the local player is looking at and asks the server to press
 * it. tryPressButton casts a fixed-length view ray once in the world. It then casts it again in
 * the local space of each client sub-level that the ray crosses. The best hit so far is passed
 * through findNearestButtonAlongRay so the closest hit across all of these spaces wins. That
 * search samples points along the ray, visits nearby cannon block entities, and hands each one to
 * raycastCannon. raycastCannon moves the ray into the cannon's north-facing model space, undoes
 * the panel tilt and clips the ray against two fixed button boxes.
 */
package net.galbenor.harpoons.client;

import com.mojang.math.Axis;

import dev.ryanhcode.sable.companion.ClientSubLevelAccess;
import dev.ryanhcode.sable.companion.SableCompanion;
import dev.ryanhcode.sable.companion.SubLevelAccess;
import dev.ryanhcode.sable.companion.math.BoundingBox3d;

import java.util.HashSet;
import java.util.Optional;
import java.util.Set;

import net.galbenor.harpoons.network.PressHarpoonButtonPayload;
import net.galbenor.harpoons.registry.ModBlocks;
import net.galbenor.harpoons.world.block.HarpoonCannonBlock;
import net.galbenor.harpoons.world.block.WallHarpoonCannonBlock;
import net.galbenor.harpoons.world.blockentity.HarpoonCannonBlockEntity;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;

import org.joml.Matrix4f;
import org.joml.Vector3f;

/**
 * Client-side hit testing for the harpoon cannon's fire and release buttons.
 */
public final class HarpoonButtonRaycaster {
    /**
     * Length of the view ray in blocks, measured from the eye.
     */
    private static final double REACH_DISTANCE = 4.5;
    /**
     * Spacing of sample points along the ray. With a 4.5 reach this gives ceil(4.5/0.5)=9 steps,
     * so there are ten samples at 0, 0.5, ... 4.5.
     */
    private static final double SAMPLE_STEP = 0.5;
    /**
     * Each sample checks every block within this many cells on each axis, a 3x3x3 cube. This finds
     * cannons whose buttons stick out of their own cell when the ray only passes through a
     * neighbouring cell.
     */
    private static final int NEIGHBOUR_RADIUS = 1;
    /**
     * Margin added around the ray's bounds when asking which sub-levels the ray may cross.
     */
    private static final double SUBLEVEL_QUERY_PADDING = 1.5;
    private static final double BUTTON_PADDING = 1.4 / 64.0;
    /**
     * Tilt of the button panel about the model's X axis, in degrees. raycastCannon applies the
     * opposite angle to the ray.
     */
    private static final double BUTTON_ROTATION_DEGREES = -22.5;
    /**
     * Pivot of that tilt in model units, where one block spans 0 to 1. It lies outside the unit
     * cube at z 17/16.
     */
    private static final Vec3 BUTTON_ROTATION_ORIGIN = new Vec3(15.0 / 16.0, 15.0 / 16.0, 17.0 / 16.0);
    /**
     * Fire button box in untilted north-facing model space. It reaches past the cell's top and +Z
     * sides, with y up to about 1.18 and z up to about 1.21.
     */
    private static final AABB FIRE_BUTTON_BOX = new AABB(
            0.853125,
            0.946875,
            1.040625,
            1.084375,
            1.178125,
            1.209375
    );
    /**
     * Release button box: same x and z span as the fire box, with a lower y band that leaves a
     * 0.01875 gap below the fire box.
     */
    private static final AABB RELEASE_BUTTON_BOX = new AABB(
            0.853125,
            0.696875,
            1.040625,
            1.084375,
            0.928125,
            1.209375
    );

    private HarpoonButtonRaycaster() {
    }

    /**
     * Sends a button press to the server if the player's view ray hits a cannon button.
     *
     * @return true when a button press was sent
     */
    public static boolean tryPressButton() {
        Minecraft minecraft = Minecraft.getInstance();
        LocalPlayer player = minecraft.player;
        // No press is tried while a screen is open or before the player and level exist.
        if (player == null || minecraft.level == null || minecraft.screen != null) {
            return false;
        }

        // Only an empty main hand presses buttons, so a held item keeps its normal use.
        if (!player.getItemInHand(InteractionHand.MAIN_HAND).isEmpty()) {
            return false;
        }

        // Eye position and view vector are both taken at partial tick 1.0.
        Vec3 globalRayStart = SableCompanion.INSTANCE.getEyePositionInterpolated(player, 1.0f);
        Vec3 globalDirection = player.getViewVector(1.0f).normalize();
        Vec3 globalRayEnd = globalRayStart.add(globalDirection.scale(REACH_DISTANCE));
        // The world-space pass runs first with no prior hit, and its result seeds the sub-level
        // passes.
        ButtonHit nearestHit = findNearestButtonAlongRay(minecraft, globalRayStart, globalRayEnd, null);

        // Box around the whole ray, padded by 1.5 blocks, used only to pick candidate sub-levels.
        BoundingBox3d rayBounds = new BoundingBox3d(
                        globalRayStart.x,
                        globalRayStart.y,
                        globalRayStart.z,
                        globalRayEnd.x,
                        globalRayEnd.y,
                        globalRayEnd.z
                )
                .expand(SUBLEVEL_QUERY_PADDING);

        Iterable<? extends SubLevelAccess> intersecting = SableCompanion.INSTANCE.getAllIntersecting(
                minecraft.level,
                rayBounds
        );

        for (SubLevelAccess access : intersecting) {
            // Only client sub-levels provide a render pose, so other sub-levels are skipped.
            if (!(access instanceof ClientSubLevelAccess clientSubLevel)) {
                continue;
            }

            var renderPose = clientSubLevel.renderPose();
            // Both ray ends are mapped into the sub-level's local space with the inverse render
            // pose, and the same block search runs there. Because the previous best hit is passed
            // in, it is replaced only by a strictly closer hit.
            Vec3 localRayStart = renderPose.transformPositionInverse(globalRayStart);
            Vec3 localRayEnd = renderPose.transformPositionInverse(globalRayEnd);
            nearestHit = findNearestButtonAlongRay(minecraft, localRayStart, localRayEnd, nearestHit);
        }

        if (nearestHit == null) {
            return false;
        }

        // A successful call sends exactly one payload, carrying the cannon position and the button
        // id.
        PacketDistributor.sendToServer(new PressHarpoonButtonPayload(nearestHit.cannonPos(), nearestHit.button()));
        return true;
    }

    /**
     * Samples the segment and returns whichever is closer: currentNearest, which may be null, or
     * the closest button hit on a cannon near the segment.
     */
    private static ButtonHit findNearestButtonAlongRay(
            Minecraft minecraft,
            Vec3 rayStart,
            Vec3 rayEnd,
            ButtonHit currentNearest
    ) {
        Vec3 delta = rayEnd.subtract(rayStart);
        double rayLength = delta.length();
        // A zero-length segment would divide by zero below, so the prior result is returned
        // unchanged.
        if (rayLength <= 1.0e-6) {
            return currentNearest;
        }

        Vec3 direction = delta.scale(1.0 / rayLength);
        int sampleCount = (int) Math.ceil(rayLength / SAMPLE_STEP);
        // Neighbour cubes of consecutive samples overlap heavily. Packing each position into a
        // long lets each block be tested once per call.
        Set<Long> checkedPositions = new HashSet<>(128);
        ButtonHit nearest = currentNearest;

        for (int sample = 0; sample <= sampleCount; sample++) {
            // Clamping puts the last sample exactly on rayEnd. For example, a length of 4.3 gives
            // 9 steps and a final sample at 4.3, not 4.5.
            double distance = Math.min(sample * SAMPLE_STEP, rayLength);
            Vec3 samplePoint = rayStart.add(direction.scale(distance));
            BlockPos centre = BlockPos.containing(samplePoint);

            for (int x = -NEIGHBOUR_RADIUS; x <= NEIGHBOUR_RADIUS; x++) {
                for (int y = -NEIGHBOUR_RADIUS; y <= NEIGHBOUR_RADIUS; y++) {
                    for (int z = -NEIGHBOUR_RADIUS; z <= NEIGHBOUR_RADIUS; z++) {
                        BlockPos candidatePos = centre.offset(x, y, z);
                        if (!checkedPositions.add(candidatePos.asLong())) {
                            continue;
                        }

                        BlockEntity blockEntity = minecraft.level.getBlockEntity(candidatePos);
                        // Only cannon block entities are tested. raycastCannon still checks the
                        // block state for a facing.
                        if (!(blockEntity instanceof HarpoonCannonBlockEntity)) {
                            continue;
                        }

                        ButtonHit hit = raycastCannon(
                                candidatePos,
                                minecraft.level.getBlockState(candidatePos),
                                rayStart,
                                rayEnd
                        );
                        // Strict less-than keeps the earlier hit on a tie, so the world pass beats
                        // sub-levels at equal distance.
                        if (hit != null && (nearest == null || hit.distanceSqr() < nearest.distanceSqr())) {
                            nearest = hit;
                        }
                    }
                }
            }
        }

        return nearest;
    }

    /**
     * Returns the nearer of the two buttons the segment hits on this cannon. Returns null when the
     * state has no facing or neither box is hit.
     */
    private static ButtonHit raycastCannon(BlockPos cannonPos, BlockState state, Vec3 rayStart, Vec3 rayEnd) {
        if (!state.hasProperty(HarpoonCannonBlock.FACING)) {
            return null;
        }

        // Both ends use the same transform, so the segment stays a straight segment in model
        // space.
        Vec3 modelRayStart = toNorthFacingModelSpace(state, cannonPos, rayStart);
        Vec3 modelRayEnd = toNorthFacingModelSpace(state, cannonPos, rayEnd);
        // Undo the tilt of the button panel so the button boxes can stay axis-aligned.
        Vec3 unrotatedStart = rotatePointAroundX(
                modelRayStart,
                BUTTON_ROTATION_ORIGIN,
                -BUTTON_ROTATION_DEGREES
        );
        Vec3 unrotatedEnd = rotatePointAroundX(
                modelRayEnd,
                BUTTON_ROTATION_ORIGIN,
                -BUTTON_ROTATION_DEGREES
        );

        // AABB.clip returns the point where the segment enters the box, or empty when it misses.
        Optional<Vec3> fireHit = FIRE_BUTTON_BOX.clip(unrotatedStart, unrotatedEnd);
        Optional<Vec3> releaseHit = RELEASE_BUTTON_BOX.clip(unrotatedStart, unrotatedEnd);
        if (fireHit.isEmpty() && releaseHit.isEmpty()) {
            return null;
        }

        // A miss becomes positive infinity, so the comparison below picks the other button.
        double fireDistance = fireHit.map(point -> point.distanceToSqr(unrotatedStart)).orElse(Double.POSITIVE_INFINITY);
        double releaseDistance = releaseHit.map(point -> point.distanceToSqr(unrotatedStart))
                .orElse(Double.POSITIVE_INFINITY);

        // When both boxes are hit at equal distance, fire wins.
        if (fireDistance <= releaseDistance) {
            return new ButtonHit(cannonPos.immutable(), PressHarpoonButtonPayload.FIRE_BUTTON, fireDistance);
        }

        return new ButtonHit(cannonPos.immutable(), PressHarpoonButtonPayload.RELEASE_BUTTON, releaseDistance);
    }

    /**
     * Maps a point into the cannon's model space as if the cannon faced north, with the block's
     * minimum corner at the origin. Ceiling and wall cannons each get their own matrix; every
     * other cannon gets a yaw about the cell centre.
     */
    private static Vec3 toNorthFacingModelSpace(BlockState state, BlockPos pos, Vec3 point) {
        double x = point.x - pos.getX();
        double y = point.y - pos.getY();
        double z = point.z - pos.getZ();

        // Ceiling: the model is yawed by its facing and flipped 180 degrees about Z around the
        // cell centre. Inverting that matrix maps points back into model space, in float
        // precision.
        if (state.is(ModBlocks.CEILING_HARPOON_CANNON.get())) {
            Direction facing = state.getValue(HarpoonCannonBlock.FACING);
            float rotation = switch (facing) {
                case NORTH -> 0.0f;
                case EAST -> -90.0f;
                case SOUTH -> 180.0f;
                case WEST -> 90.0f;
                default -> 0.0f;
            };

            Matrix4f modelToWorld = new Matrix4f()
                    .identity()
                    .translate(0.5f, 0.5f, 0.5f)
                    .rotate(Axis.YP.rotationDegrees(rotation))
                    .rotate(Axis.ZP.rotationDegrees(180.0f))
                    .translate(-0.5f, -0.5f, -0.5f);
            Matrix4f worldToModel = new Matrix4f(modelToWorld).invert();
            var transformed = worldToModel.transformPosition(new Vector3f((float) x, (float) y, (float) z));
            return new Vec3(transformed.x(), transformed.y(), transformed.z());
        }

        // Wall: the model's up axis is tilted to point along FACING; north turns +Y to -Z and east
        // turns it to +X. UP and DOWN add no tilt.
        if (state.is(ModBlocks.WALL_HARPOON_CANNON.get())) {
            Direction outward = state.getValue(HarpoonCannonBlock.FACING);
            Matrix4f modelToWorld = new Matrix4f()
                    .identity()
                    .translate(0.5f, 0.5f, 0.5f);
            switch (outward) {
                case NORTH -> modelToWorld.rotate(Axis.XP.rotationDegrees(-90.0f));
                case EAST -> modelToWorld.rotate(Axis.ZP.rotationDegrees(-90.0f));
                case SOUTH -> modelToWorld.rotate(Axis.XP.rotationDegrees(90.0f));
                case WEST -> modelToWorld.rotate(Axis.ZP.rotationDegrees(90.0f));
                default -> {
                }
            }
            // Matrix calls post-multiply, so a point is shifted to the centre, turned by the mount
            // angle about the model's Y, tilted, then shifted back.
            modelToWorld.rotate(Axis.YP.rotationDegrees(WallHarpoonCannonBlock.getMountRotationDegrees(state)));
            modelToWorld.translate(-0.5f, -0.5f, -0.5f);
            Matrix4f worldToModel = new Matrix4f(modelToWorld).invert();
            var transformed = worldToModel.transformPosition(new Vector3f((float) x, (float) y, (float) z));
            return new Vec3(transformed.x(), transformed.y(), transformed.z());
        }

        // Floor case: only x and z are turned about the cell centre, and height is kept.
        double dx = x - 0.5;
        double dz = z - 0.5;
        Direction facing = state.getValue(HarpoonCannonBlock.FACING);
        float rendererRotation = switch (facing) {
            case NORTH -> 0.0f;
            case EAST -> -90.0f;
            case SOUTH -> 180.0f;
            case WEST -> 90.0f;
            default -> 0.0f;
        };

        // Rotating by the negated renderer angle undoes the yaw. For EAST the inverse angle is
        // +90, so localX = dz + 0.5 and localZ = -dx + 0.5. The east face centre (1, 0.5)
        // therefore maps to (0.5, 0), the north face.
        double inverseRadians = Math.toRadians(-rendererRotation);
        double cos = Math.cos(inverseRadians);
        double sin = Math.sin(inverseRadians);

        double localX = dx * cos + dz * sin + 0.5;
        double localZ = -dx * sin + dz * cos + 0.5;

        return new Vec3(localX, y, localZ);
    }

    /**
     * Rotates a point about a line parallel to X through origin: x is kept while y and z turn. For
     * example, an offset of (0,1,0) turned by 90 degrees becomes (0,0,1).
     */
    private static Vec3 rotatePointAroundX(Vec3 point, Vec3 origin, double degrees) {
        double radians = Math.toRadians(degrees);
        double cos = Math.cos(radians);
        double sin = Math.sin(radians);

        double x = point.x - origin.x;
        double y = point.y - origin.y;
        double z = point.z - origin.z;

        double rotatedY = y * cos - z * sin;
        double rotatedZ = y * sin + z * cos;

        return new Vec3(origin.x + x, origin.y + rotatedY, origin.z + rotatedZ);
    }

    /**
     * One candidate press: the cannon position, a button id from the payload constants, and the
     * squared distance from the ray start to the box entry point, measured in that cannon's
     * untilted model space.
     */
    private record ButtonHit(BlockPos cannonPos, byte button, double distanceSqr) {
    }
}

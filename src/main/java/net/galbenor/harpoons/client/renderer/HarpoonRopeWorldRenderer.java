/*
 * Draws harpoon ropes into the client world once per frame, at the after-block-entities render
 * stage, from three sources. The first is tracked cannon block entities: either their live rope
 * strand, snapped to the anchor's attachment point, or a sagging rope to a harpoon still in
 * flight. The second is a preview from a selected rope holder to a held regular handheld cannon,
 * and the third is flight ropes of portable-source projectiles. Each source builds a list of world
 * positions that renderPolyline draws as stretched rope segments with knots into one shared solid
 * buffer, flushed once. The tracked set is filled by track, pruned while rendering, and cleared
 * whenever the client level changes or is null.
 */
package net.galbenor.harpoons.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.simibubi.create.AllBlocks;

import dev.ryanhcode.sable.Sable;
import dev.ryanhcode.sable.api.math.OrientedBoundingBox3d;
import dev.ryanhcode.sable.sublevel.ClientSubLevel;
import dev.ryanhcode.sable.sublevel.SubLevel;
import dev.simulated_team.simulated.content.blocks.rope.RopeStrandHolderBehavior;
import dev.simulated_team.simulated.content.blocks.rope.RopeStrandHolderBlockEntity;
import dev.simulated_team.simulated.content.blocks.rope.strand.client.ClientRopePoint;
import dev.simulated_team.simulated.content.blocks.rope.strand.client.ClientRopeStrand;
import dev.simulated_team.simulated.index.SimPartialModels;
import dev.simulated_team.simulated.util.SimMathUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.WeakHashMap;

import net.createmod.catnip.render.CachedBuffers;
import net.createmod.catnip.render.SuperByteBuffer;
import net.galbenor.harpoons.world.blockentity.HarpoonAnchorBlockEntity;
import net.galbenor.harpoons.world.blockentity.HarpoonCannonBlockEntity;
import net.galbenor.harpoons.world.entity.HarpoonProjectileEntity;
import net.galbenor.harpoons.world.item.HandheldHarpoonCannonItem;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;

import org.jetbrains.annotations.Nullable;
import org.joml.Quaternionf;
import org.joml.Vector3d;

@EventBusSubscriber(modid = "droingos_harpoons", value = Dist.CLIENT)
public final class HarpoonRopeWorldRenderer {
    /**
     * Cannons whose ropes are drawn each frame; the WeakHashMap backing lets an entry disappear
     * once nothing else holds the cannon strongly. Entries are added only by track and removed
     * only inside renderRopes.
     */
    private static final Set<HarpoonCannonBlockEntity> TRACKED_CANNONS =
            Collections.newSetFromMap(new WeakHashMap<>());

    /**
     * Level the tracked set belongs to; renderRopes clears the set when the client level is no
     * longer this exact instance, so cannons from an earlier world are never drawn.
     */
    private static Level trackedClientLevel;

    /**
     * Not instantiable; all state and behaviour are static.
     */
    private HarpoonRopeWorldRenderer() {
    }

    /**
     * Null is ignored. Because the set holds at most one cannon per level and position, a block
     * entity replaced at the same spot leaves only the newest instance tracked. Tracking the same
     * instance again keeps a single entry.
     */
    public static void track(final @Nullable HarpoonCannonBlockEntity cannon) {
        if (cannon == null) {
            return;
        }

        // Levels are compared by reference, and the cannon itself is excluded from the position
        // match so re-tracking it does not remove it.
        TRACKED_CANNONS.removeIf(existing -> existing == null
                || existing.isRemoved()
                || (existing != cannon
                && existing.getLevel() == cannon.getLevel()
                && existing.getBlockPos().equals(cannon.getBlockPos())));

        TRACKED_CANNONS.add(cannon);
    }

    @SubscribeEvent
    public static void renderRopes(final RenderLevelStageEvent event) {
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_BLOCK_ENTITIES) {
            return;
        }

        final Minecraft minecraft = Minecraft.getInstance();
        final PoseStack poseStack = event.getPoseStack();

        // With no client level or pose stack there is nothing to draw into, and tracking state is
        // reset so nothing stale carries into the next level.
        if (minecraft.level == null || poseStack == null) {
            TRACKED_CANNONS.clear();
            trackedClientLevel = null;
            return;
        }

        if (trackedClientLevel != minecraft.level) {
            TRACKED_CANNONS.clear();
            trackedClientLevel = minecraft.level;
        }

        final Vec3 camera = event.getCamera().getPosition();
        // One partial tick is used for every interpolation below, so ropes, projectiles and
        // sub-level poses stay in step within the frame.
        final float partialTick = event.getPartialTick().getGameTimeDeltaPartialTick(false);

        final MultiBufferSource.BufferSource buffers = minecraft.renderBuffers().bufferSource();
        // Rope body and knot models are fetched once per frame and reused for every segment; each
        // draw relights them with light() before rendering.
        final SuperByteBuffer middle = CachedBuffers.partialFacing(
                SimPartialModels.ROPE,
                AllBlocks.ROPE.getDefaultState(),
                Direction.NORTH
        );
        final SuperByteBuffer knot = CachedBuffers.partialFacing(
                SimPartialModels.ROPE_KNOT,
                AllBlocks.ROPE.getDefaultState(),
                Direction.NORTH
        );

        // Every rope in the frame writes into this single solid-type consumer.
        final VertexConsumer vertexConsumer = buffers.getBuffer(RenderType.solid());

        boolean renderedAny = false;

        // An explicit iterator is used so stale cannons can be removed during the loop without a
        // concurrent-modification failure.
        for (final Iterator<HarpoonCannonBlockEntity> iterator = TRACKED_CANNONS.iterator(); iterator.hasNext(); ) {
                final HarpoonCannonBlockEntity cannon = iterator.next();

                if (cannon == null || cannon.isRemoved() || cannon.getLevel() == null) {
                    iterator.remove();
                    continue;
                }

                // If the level now holds another block entity, or none, at this position, this
                // instance is stale and is dropped.
                final BlockEntity liveBlockEntity = cannon.getLevel().getBlockEntity(cannon.getBlockPos());
                if (liveBlockEntity != cannon) {
                    iterator.remove();
                    continue;
                }

                // A cannon whose level is not the client level is kept only while Sable reports a
                // containing sub-level for it.
                if (cannon.getLevel() != minecraft.level
                        && Sable.HELPER.getContaining(cannon) == null) {
                    iterator.remove();
                    continue;
                }

                final RopeStrandHolderBehavior holder = cannon.getRopeHolder();

                // A missing holder skips the cannon for this frame but keeps it tracked.
                if (holder == null) {
                    continue;
                }

                // while the holder owns no rope, draw a sagging rope from the cannon
                // to its harpoon that is still in flight.
                if (!holder.ownsRope()) {
                    List<Vector3d> flightPositions = buildFlightRopePositions(minecraft, cannon, partialTick);

                    // An empty list means no harpoon in flight or coincident ends; two points are
                    // the minimum for one segment.
                    if (flightPositions.size() >= 2) {
                        renderPolyline(
                                minecraft,
                                poseStack,
                                vertexConsumer,
                                middle,
                                knot,
                                camera,
                                flightPositions
                        );

                        renderedAny = true;
                    }

                    continue;
                }

                final ClientRopeStrand strand = holder.getClientStrand();
                // A strand needs at least two points to form a segment.
                if (strand == null || strand.getPoints().size() < 2) {
                    continue;
                }

                // Near-duplicate consecutive points are dropped here, so the list can shrink below
                // two even when the strand had more points.
                List<Vector3d> positions = buildGlobalRenderPositions(strand, partialTick);

                if (positions.size() < 2) {
                    continue;
                }

                // Null when there is no active anchor or no anchor block entity at its position;
                // the strand is then drawn unchanged.
                Vector3d visualEnd = resolveVisualHarpoonEnd(cannon, partialTick);

                if (visualEnd != null) {
                    // snap the strand end nearest the anchor to the anchor's visual attachment point.
                    positions = trimPolylineToVisualEnd(positions, visualEnd);
                }

                // Trimming can remove the last point, so the size is checked again.
                if (positions.size() < 2) {
                    continue;
                }

                renderPolyline(
                        minecraft,
                        poseStack,
                        vertexConsumer,
                        middle,
                        knot,
                        camera,
                        positions
                );

                renderedAny = true;
        }

        // The helper on the right is always evaluated, so previews and portable ropes are drawn
        // even when no cannon rope was.
        renderedAny |= renderSelectedHandheldRopePreview(
                minecraft,
                poseStack,
                vertexConsumer,
                middle,
                knot,
                camera,
                partialTick
        );

        renderedAny |= renderPortableFlightRopes(
                minecraft,
                poseStack,
                vertexConsumer,
                middle,
                knot,
                camera,
                partialTick
        );

        // The solid batch is ended only when something was written into it this frame.
        if (renderedAny) {
            buffers.endBatch(RenderType.solid());
        }
    }

    /**
     * Draws a rope from the player's selected rope source to the held cannon. If a source is
     * selected but neither hand holds a regular-ammo handheld cannon, the selection is cleared and
     * nothing is drawn. Returns whether a rope was drawn.
     */
    private static boolean renderSelectedHandheldRopePreview(
            final Minecraft minecraft,
            final PoseStack poseStack,
            final VertexConsumer vertexConsumer,
            final SuperByteBuffer middle,
            final SuperByteBuffer knot,
            final Vec3 camera,
            final float partialTick
    ) {
        final Player player = minecraft.player;

        if (player == null || player.isRemoved()) {
            return false;
        }

        final Optional<BlockPos> selectedOptional =
                HandheldHarpoonCannonItem.getClientSelectedRopeSource(player);

        if (selectedOptional.isEmpty()) {
            return false;
        }

        final @Nullable InteractionHand heldHand = findLoadedRegularHandheldCannonHand(player);

        // Clearing here means the preview does not reappear later without a new selection.
        if (heldHand == null) {
            HandheldHarpoonCannonItem.clearClientSelectedRopeSource(player);
            return false;
        }

        // Null when the selected block is no longer a rope holder; buildSaggingFlightPolyline then
        // returns an empty list and nothing is drawn.
        final @Nullable Vector3d start = resolveRopeHolderAttachment(
                player.level(),
                selectedOptional.get(),
                partialTick
        );

        final Vector3d end = resolveHeldCannonAttachment(player, heldHand, partialTick);

        // Terrain lifting runs only when neither the player nor the block entity at the selected
        // position is inside a Sable sub-level.
        final boolean terrainCorrectionSafe =
                Sable.HELPER.getContaining(player) == null
                        && Sable.HELPER.getContaining(player.level().getBlockEntity(selectedOptional.get())) == null;

        final List<Vector3d> positions = buildSaggingFlightPolyline(
                player.level(),
                start,
                end,
                terrainCorrectionSafe
        );

        if (positions.size() < 2) {
            return false;
        }

        renderPolyline(
                minecraft,
                poseStack,
                vertexConsumer,
                middle,
                knot,
                camera,
                positions
        );

        return true;
    }

    /**
     * The main hand is checked first, so if both hands hold regular cannons the main hand wins.
     * Cannons with any other ammo type are not counted.
     */
    private static @Nullable InteractionHand findLoadedRegularHandheldCannonHand(final Player player) {
        final ItemStack mainHand = player.getMainHandItem();

        if (mainHand.getItem() instanceof HandheldHarpoonCannonItem cannon
                && cannon.getAmmoType() == HandheldHarpoonCannonItem.AmmoType.REGULAR) {
            return InteractionHand.MAIN_HAND;
        }

        final ItemStack offHand = player.getOffhandItem();

        if (offHand.getItem() instanceof HandheldHarpoonCannonItem cannon
                && cannon.getAmmoType() == HandheldHarpoonCannonItem.AmmoType.REGULAR) {
            return InteractionHand.OFF_HAND;
        }

        return null;
    }

    /**
     * Estimates the muzzle point from the eye: 0.62 along the view, 0.20 sideways and 0.24 down.
     * Example: eye (0, 64, 0) looking along +z gives right = forward × up = (-1, 0, 0); the main
     * hand's side factor of -1 turns that into +0.20 on x, giving (0.20, 63.76, 0.62). The off
     * hand lands at x = -0.20.
     */
    private static Vector3d resolveHeldCannonAttachment(
            final Player player,
            final InteractionHand hand,
            final float partialTick
    ) {
        final Vec3 eye = player.getEyePosition(partialTick);
        final Vec3 forward = player.getViewVector(partialTick).normalize();

        Vec3 worldUp = new Vec3(0.0D, 1.0D, 0.0D);
        Vec3 right = forward.cross(worldUp);

        // Looking straight up or down makes the cross product vanish; a fixed +x axis keeps the
        // sideways offset defined.
        if (right.lengthSqr() < 1.0E-6D) {
            right = new Vec3(1.0D, 0.0D, 0.0D);
        } else {
            right = right.normalize();
        }

        double handSide = hand == InteractionHand.MAIN_HAND ? -1.0D : 1.0D;

        Vec3 attachment = eye
                .add(forward.scale(0.62D))
                .add(right.scale(0.20D * handSide))
                .add(0.0D, -0.24D, 0.0D);

        return new Vector3d(attachment.x, attachment.y, attachment.z);
    }

    /**
     * Returns the visual attachment point of the rope holder at sourcePos, or null when the block
     * entity there is not a RopeStrandHolderBlockEntity. When the holder sits in a client
     * sub-level, the point is transformed by that sub-level's render pose for this partial tick.
     */
    private static @Nullable Vector3d resolveRopeHolderAttachment(
            final Level level,
            final BlockPos sourcePos,
            final float partialTick
    ) {
        final BlockEntity sourceBlockEntity = level.getBlockEntity(sourcePos);

        if (!(sourceBlockEntity instanceof RopeStrandHolderBlockEntity ropeHolder)) {
            return null;
        }

        final Vec3 localAttachment = ropeHolder.getVisualAttachmentPoint(
                sourcePos,
                sourceBlockEntity.getBlockState()
        );

        final Vector3d globalAttachment = new Vector3d(
                localAttachment.x,
                localAttachment.y,
                localAttachment.z
        );

        final SubLevel sourceSubLevel = Sable.HELPER.getContaining(sourceBlockEntity);

        if (sourceSubLevel instanceof ClientSubLevel clientSubLevel) {
            clientSubLevel.renderPose(partialTick).transformPosition(globalAttachment);
        }

        return globalAttachment;
    }

    /**
     * Scans every entity being rendered each frame and draws ropes only for harpoons that have a
     * portable source, are not explosive, are not embedded and are not removed. Returns whether
     * any rope was drawn.
     */
    private static boolean renderPortableFlightRopes(
            final Minecraft minecraft,
            final PoseStack poseStack,
            final VertexConsumer vertexConsumer,
            final SuperByteBuffer middle,
            final SuperByteBuffer knot,
            final Vec3 camera,
            final float partialTick
    ) {
        if (minecraft.level == null) {
            return false;
        }

        boolean renderedAny = false;

        for (final Entity entity : minecraft.level.entitiesForRendering()) {
            if (!(entity instanceof HarpoonProjectileEntity projectile)) {
                continue;
            }

            if (!projectile.isPortableSource()) {
                continue;
            }

            if (projectile.isExplosive()) {
                continue;
            }

            if (projectile.isEmbedded()) {
                continue;
            }

            if (projectile.isRemoved()) {
                continue;
            }

            final List<Vector3d> positions = buildPortableFlightRopePositions(projectile, partialTick);

            if (positions.size() < 2) {
                continue;
            }

            renderPolyline(
                    minecraft,
                    poseStack,
                    vertexConsumer,
                    middle,
                    knot,
                    camera,
                    positions
            );

            renderedAny = true;
        }

        return renderedAny;
    }

    /**
     * Builds the rope from the rope holder at the projectile's recorded source position to its
     * interpolated position; the list is empty when the projectile has no source or no rope holder
     * is found there.
     */
    private static List<Vector3d> buildPortableFlightRopePositions(
            final HarpoonProjectileEntity projectile,
            final float partialTick
    ) {
        final Optional<BlockPos> sourcePosOptional = projectile.getSourceCannon();

        if (sourcePosOptional.isEmpty()) {
            return Collections.emptyList();
        }

        final BlockPos sourcePos = sourcePosOptional.get();

        final @Nullable Vector3d start = resolveRopeHolderAttachment(
                projectile.level(),
                sourcePos,
                partialTick
        );

        if (start == null) {
            return Collections.emptyList();
        }

        final Vector3d end = resolveGlobalProjectileAttachment(projectile, partialTick);

        // This position already held a rope holder when start was resolved; the block entity is
        // fetched again only for the sub-level check.
        final BlockEntity sourceBlockEntity = projectile.level().getBlockEntity(sourcePos);

        final boolean terrainCorrectionSafe =
                Sable.HELPER.getContaining(projectile) == null
                        && Sable.HELPER.getContaining(sourceBlockEntity) == null;

        return buildSaggingFlightPolyline(
                projectile.level(),
                start,
                end,
                terrainCorrectionSafe
        );
    }

    /**
     * Builds a rope from the cannon's attachment point to its active harpoon while that harpoon is
     * still flying. The list is empty when the cannon has no active harpoon id, or the harpoon is
     * not among the client's rendered entities, is removed or has embedded.
     */
    private static List<Vector3d> buildFlightRopePositions(
            final Minecraft minecraft,
            final HarpoonCannonBlockEntity cannon,
            final float partialTick
    ) {
        final java.util.UUID activeHarpoonId = cannon.getActiveHarpoonId();

        if (activeHarpoonId == null) {
            return Collections.emptyList();
        }

        final HarpoonProjectileEntity projectile = findTrackedProjectile(minecraft, activeHarpoonId);

        if (projectile == null || projectile.isRemoved() || projectile.isEmbedded()) {
            return Collections.emptyList();
        }

        final Vector3d start = resolveGlobalCannonAttachment(cannon, partialTick);
        final Vector3d end = resolveGlobalProjectileAttachment(projectile, partialTick);

        final boolean terrainCorrectionSafe =
                Sable.HELPER.getContaining(cannon) == null
                        && Sable.HELPER.getContaining(projectile) == null;

        return buildSaggingFlightPolyline(
                minecraft.level,
                start,
                end,
                terrainCorrectionSafe
        );
    }

    /**
     * Builds a parabolic rope between start and end, lowered by sag at the middle. Example: a
     * distance of 6 gives ceil(6 / 0.75) = 8 segments (9 points) and sag 0.10 + 6 × 0.035 = 0.31,
     * so the midpoint (progress 0.5) drops 0.31. A distance of 1 gives ceil(1.33) = 2, raised to
     * the minimum of 3 segments. The 24-segment cap is reached above a distance of 17.25, and the
     * 1.35 sag cap at about 35.7.
     */
    private static List<Vector3d> buildSaggingFlightPolyline(
            final Level level,
            final Vector3d start,
            final Vector3d end,
            final boolean terrainCorrectionSafe
    ) {
        // Null inputs give an empty list, which every caller treats as nothing to draw.
        if (level == null || start == null || end == null) {
            return Collections.emptyList();
        }

        // Ends closer than 0.001 blocks would give zero-length segments, so no rope is built.
        if (start.distanceSquared(end) <= MIN_SEGMENT_LENGTH_SQR) {
            return Collections.emptyList();
        }

        final double distance = start.distance(end);

        // longer ropes get more segments and a deeper sag, both capped.
        final int segmentCount = Math.max(
                3,
                Math.min(24, (int) Math.ceil(distance / 0.75D))
        );

        final double sag = Math.min(1.35D, 0.10D + distance * 0.035D);

        final List<Vector3d> positions = new ArrayList<>(segmentCount + 1);

        for (int index = 0; index <= segmentCount; index++) {
            final double progress = index / (double) segmentCount;
            final Vector3d point = new Vector3d(start).lerp(end, progress);

            // parabola: zero at both ends, full sag at the middle.
            final double curve = 4.0D * progress * (1.0D - progress);
            point.y -= sag * curve;

            // Endpoints are never lifted, so the rope stays fixed to both attachment points.
            if (terrainCorrectionSafe && index > 0 && index < segmentCount) {
                liftAboveNearbySurface(level, point);
            }

            positions.add(point);
        }

        // clamp points that were lifted well above their neighbours so they don't spike.
        for (int index = 1; index < positions.size() - 1; index++) {
            final Vector3d previous = positions.get(index - 1);
            final Vector3d current = positions.get(index);
            final Vector3d next = positions.get(index + 1);

            final double neighbourAverage = (previous.y + next.y) * 0.5D;

            if (current.y > neighbourAverage + 0.45D) {
                current.y = neighbourAverage + 0.45D;
            }
        }

        return positions;
    }

    /**
     * Casts a ray from 1.25 above the point to 2.25 below it against block collision shapes,
     * ignoring fluids. Example: a point at y 63.8 under a surface hit at 64.0 is raised to 64.055.
     * Because the ray starts above the point, a surface up to 1.25 above it can be the first hit
     * and pull the point up onto it.
     */
    private static void liftAboveNearbySurface(
            final Level level,
            final Vector3d point
    ) {
        final Vec3 rayStart = new Vec3(
                point.x,
                point.y + 1.25D,
                point.z
        );

        final Vec3 rayEnd = new Vec3(
                point.x,
                point.y - 2.25D,
                point.z
        );

        // cast down through the point and keep it just above the first collider surface hit.
        final BlockHitResult hit = level.clip(
                new ClipContext(
                        rayStart,
                        rayEnd,
                        ClipContext.Block.COLLIDER,
                        ClipContext.Fluid.NONE,
                        (Entity) null
                )
        );

        // With no block hit, the point is left where it is.
        if (hit.getType() != HitResult.Type.BLOCK) {
            return;
        }

        final double safeY = hit.getLocation().y + 0.055D;

        if (point.y < safeY) {
            point.y = safeY;
        }
    }

    /**
     * Linear search by UUID over the client's rendered entities; returns null when no level is
     * loaded or no harpoon with that id is being rendered.
     */
    private static @Nullable HarpoonProjectileEntity findTrackedProjectile(
            final Minecraft minecraft,
            final java.util.UUID projectileId
    ) {
        if (minecraft.level == null) {
            return null;
        }

        for (final Entity entity : minecraft.level.entitiesForRendering()) {
            if (entity instanceof HarpoonProjectileEntity projectile
                    && projectile.getUUID().equals(projectileId)) {
                return projectile;
            }
        }

        return null;
    }

    /**
     * The cannon's visual attachment point, moved by its client sub-level's render pose when it is
     * on one and otherwise used as returned.
     */
    private static Vector3d resolveGlobalCannonAttachment(
            final HarpoonCannonBlockEntity cannon,
            final float partialTick
    ) {
        final Vec3 localPoint = cannon.getVisualAttachmentPoint(
                cannon.getBlockPos(),
                cannon.getBlockState()
        );

        final Vector3d globalPoint = new Vector3d(localPoint.x, localPoint.y, localPoint.z);
        final @Nullable SubLevel containingSubLevel = Sable.HELPER.getContaining(cannon);

        if (containingSubLevel instanceof ClientSubLevel clientSubLevel) {
            clientSubLevel.renderPose(partialTick).transformPosition(globalPoint);
        }

        return globalPoint;
    }

    /**
     * Uses the projectile's position interpolated to the partial tick, then applies its client
     * sub-level's render pose when it is on one.
     */
    private static Vector3d resolveGlobalProjectileAttachment(
            final HarpoonProjectileEntity projectile,
            final float partialTick
    ) {
        final Vec3 interpolated = projectile.getPosition(partialTick);
        final Vector3d globalPoint = new Vector3d(interpolated.x, interpolated.y, interpolated.z);
        final @Nullable SubLevel containingSubLevel = Sable.HELPER.getContaining(projectile);

        if (containingSubLevel instanceof ClientSubLevel clientSubLevel) {
            clientSubLevel.renderPose(partialTick).transformPosition(globalPoint);
        }

        return globalPoint;
    }

    /**
     * Collects the strand's interpolated render positions as returned by renderPos, applying no
     * sub-level transform here. A point is skipped when it lies within 0.001 blocks of the last
     * kept point, so the result can have fewer entries than the strand.
     */
    private static List<Vector3d> buildGlobalRenderPositions(
            final ClientRopeStrand strand,
            final float partialTick
    ) {
        final List<Vector3d> positions = new ArrayList<>();

        for (final ClientRopePoint point : strand.getPoints()) {
            final Vector3d position = point.renderPos(partialTick, new Vector3d());

            if (!positions.isEmpty()
                    && positions.get(positions.size() - 1).distanceSquared(position) < MIN_SEGMENT_LENGTH_SQR) {
                continue;
            }

            positions.add(new Vector3d(position));
        }

        return positions;
    }

    /**
     * Works on copies so the caller's list is not modified. Orders the points so the end nearest
     * visualEnd comes last, moves that last point onto visualEnd, and drops it if it then lies
     * within 0.001 blocks of its predecessor. A two-point input can therefore come back with a
     * single point.
     */
    private static List<Vector3d> trimPolylineToVisualEnd(
            final List<Vector3d> sourcePositions,
            final Vector3d visualEnd
    ) {
        if (sourcePositions.size() < 2) {
            return sourcePositions;
        }

        final List<Vector3d> positions = new ArrayList<>(sourcePositions.size());

        for (final Vector3d position : sourcePositions) {
            positions.add(new Vector3d(position));
        }

        final double firstDistanceSquared =
                positions.getFirst().distanceSquared(visualEnd);

        final double lastDistanceSquared =
                positions.getLast().distanceSquared(visualEnd);

        // On equal distances the original order is kept.
        if (firstDistanceSquared < lastDistanceSquared) {
            Collections.reverse(positions);
        }

        positions.getLast().set(visualEnd);

        if (positions.size() >= 2
                && positions.get(positions.size() - 2).distanceSquared(positions.getLast()) <= MIN_SEGMENT_LENGTH_SQR) {
            positions.remove(positions.size() - 1);
        }

        return positions;
    }

    /**
     * Finds the active anchor's visual attachment point. It looks in the cannon's own level first
     * and falls back to the client level. Returns null when there is no anchor position or neither
     * level holds a HarpoonAnchorBlockEntity there.
     */
    private static @Nullable Vector3d resolveVisualHarpoonEnd(
            final HarpoonCannonBlockEntity cannon,
            final float partialTick
    ) {
        final BlockPos anchorPos = cannon.getActiveAnchorPos();

        if (anchorPos == null || cannon.getLevel() == null) {
            return null;
        }

        BlockEntity targetBlockEntity = cannon.getLevel().getBlockEntity(anchorPos);

        if (!(targetBlockEntity instanceof HarpoonAnchorBlockEntity)) {
            final Minecraft minecraft = Minecraft.getInstance();

            if (minecraft.level != null) {
                targetBlockEntity = minecraft.level.getBlockEntity(anchorPos);
            }
        }

        if (!(targetBlockEntity instanceof HarpoonAnchorBlockEntity anchor)) {
            return null;
        }

        final Vec3 localVisualPoint = anchor.getVisualAttachmentPoint(
                anchor.getBlockPos(),
                anchor.getBlockState()
        );

        final Vector3d globalVisualPoint = new Vector3d(
                localVisualPoint.x,
                localVisualPoint.y,
                localVisualPoint.z
        );

        final @Nullable SubLevel containingSubLevel = Sable.HELPER.getContaining(anchor);

        if (containingSubLevel instanceof ClientSubLevel clientSubLevel) {
            clientSubLevel.renderPose(partialTick).transformPosition(globalVisualPoint);
        }

        return globalVisualPoint;
    }

    /**
     * For each segment the pose is moved to the start relative to the camera and rotated so the
     * model's +Y runs along the segment. It is then centred with the -0.5 offset and stretched on
     * Y by the segment length. Light is sampled at the block containing the segment's start.
     */
    private static void renderPolyline(
            final Minecraft minecraft,
            final PoseStack poseStack,
            final VertexConsumer vertexConsumer,
            final SuperByteBuffer middle,
            final SuperByteBuffer knot,
            final Vec3 camera,
            final List<Vector3d> positions
    ) {
        for (int index = 1; index < positions.size(); index++) {
            final Vector3d start = positions.get(index - 1);
            final Vector3d end = positions.get(index);

            final Vector3d direction = new Vector3d(end).sub(start);
            final double length = direction.length();

            // Zero-length segments are skipped before dividing, since they have no direction.
            if (length * length <= MIN_SEGMENT_LENGTH_SQR) {
                continue;
            }

            direction.div(length);

            final Quaternionf orientation = orientationFor(direction);
            final int light = LevelRenderer.getLightColor(
                    minecraft.level,
                    BlockPos.containing(start.x, start.y, start.z)
            );

            poseStack.pushPose();
            poseStack.translate(
                    start.x - camera.x,
                    start.y - camera.y,
                    start.z - camera.z
            );
            poseStack.mulPose(orientation);
            poseStack.translate(-0.5D, -0.5D, -0.5D);

            // A knot is drawn at the start of every segment except the first, so joints between
            // segments get one each and the rope's first point gets none.
            if (index > 1) {
                knot.light(light).renderInto(poseStack, vertexConsumer);
            }

            // The half-block shift is applied before scaling, so it is not stretched by the
            // segment length.
            poseStack.translate(0.0D, 0.5D, 0.0D);
            poseStack.scale(1.0F, (float) length, 1.0F);

            middle.light(light).renderInto(poseStack, vertexConsumer);

            poseStack.popPose();
        }
    }

    /**
     * Builds the rotation that sends the model's +Y onto direction. For directions with a negative
     * component along UP it rotates from -Y instead, so the source axis is always within 90
     * degrees of direction. The added half-turn about Z is applied to vectors first and maps +Y to
     * -Y, so the result still sends +Y along direction.
     */
    private static Quaternionf orientationFor(final Vector3d direction) {
        final Quaternionf orientation;

        if (direction.dot(OrientedBoundingBox3d.UP) < 0.0D) {
            orientation = SimMathUtils.getQuaternionfFromVectorRotation(
                    new Vector3d(0.0D, -1.0D, 0.0D),
                    direction
            );
            orientation.rotateZ((float) Math.PI);
        } else {
            orientation = SimMathUtils.getQuaternionfFromVectorRotation(
                    new Vector3d(0.0D, 1.0D, 0.0D),
                    direction
            );
        }

        return orientation;
    }

    /**
     * Squared length of 0.001 blocks, used as the shared threshold for dropping duplicate points
     * and degenerate segments.
     */
    private static final double MIN_SEGMENT_LENGTH_SQR = 1.0E-6D;
}

/*
 * Defines a kinetic harpoon cannon block backed by a HarpoonCannonBlockEntity, which holds the
 * ammo, aiming and rope state. Right-clicking with a harpoon item loads ammo into the entity.
 * Empty-handed clicks either toggle aiming when sneaking, press the fire or eject button found by
 * casting the player's view ray into the cannon's model space, or report status. Clients only
 * return a result, while the server changes state and sends messages. Breaking the block by a
 * player releases any active harpoon and drops the stored ammo.
 */
package net.galbenor.harpoons.world.block;

import com.simibubi.create.content.kinetics.base.DirectionalKineticBlock;
import com.simibubi.create.foundation.block.IBE;

import dev.ryanhcode.sable.api.block.BlockSubLevelCollisionShape;

import java.util.Locale;
import java.util.Optional;

import net.galbenor.harpoons.registry.ModBlockEntities;
import net.galbenor.harpoons.registry.ModBlocks;
import net.galbenor.harpoons.registry.ModItems;
import net.galbenor.harpoons.world.blockentity.HarpoonCannonBlockEntity;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

public class HarpoonCannonBlock extends DirectionalKineticBlock
        implements IBE<HarpoonCannonBlockEntity>, BlockSubLevelCollisionShape {
    /**
     * Block.box works in pixels, so a height of 24 makes the outline, interaction and collision
     * body one and a half blocks tall.
     */
    private static final VoxelShape BODY_SHAPE = Block.box(0, 0, 0, 16, 24, 16);
    /**
     * A thin plate a quarter pixel high, inset one pixel on each side; it is returned only through
     * the sub-level collision shape interface.
     */
    private static final VoxelShape SUBLEVEL_PHYSICS_SHAPE = Block.box(1, 0, 1, 15, 0.25, 15);
    private static final double BUTTON_PADDING = 0.025D;
    /**
     * Tilt of the button panel about the X axis; getClickedButton applies the negated angle to
     * bring the ray into the untilted frame.
     */
    private static final double BUTTON_ROTATION_DEGREES = -22.5D;
    /**
     * Pivot of the tilt in block units of the north-facing model; its z of 1.0625 lies just past
     * the block's south face.
     */
    private static final Vec3 BUTTON_ROTATION_ORIGIN = new Vec3(0.9375D, 0.9375D, 1.0625D);
    /**
     * Both button boxes are in the untilted north-facing model frame and share their x and z
     * extent. Fire sits above release, with a small y gap between them (0.93125 to 0.94375).
     */
    private static final AABB FIRE_BUTTON_BOX = new AABB(0.85D, 0.94375D, 1.0375D, 1.0875D, 1.18125D, 1.2125D);
    private static final AABB RELEASE_BUTTON_BOX = new AABB(0.85D, 0.69375D, 1.0375D, 1.0875D, 0.93125D, 1.2125D);
    /**
     * Length in blocks of the eye ray used to pick a button.
     */
    private static final double BUTTON_RAY_DISTANCE = 6.0D;

    public HarpoonCannonBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    public boolean hasShaftTowards(LevelReader level, BlockPos pos, BlockState state, Direction face) {
        // Shafts connect on both faces along the rotation axis. For example, facing east gives
        // axis Z, so the north and south faces take shafts.
        return face.getAxis() == getRotationAxis(state);
    }

    @Override
    public BlockState getRotatedBlockState(BlockState originalState, Direction targetedFace) {
        // Vertical facings are first normalised to north, so a wrench turn on an UP-facing cannon
        // yields EAST. Repeated turns then cycle through the horizontal directions only.
        Direction currentFacing = originalState.getValue(FACING);
        if (!currentFacing.getAxis().isHorizontal()) {
            currentFacing = Direction.NORTH;
        }

        return originalState.setValue(FACING, currentFacing.getClockWise());
    }

    @Override
    public Direction.Axis getRotationAxis(BlockState state) {
        Direction facing = state.getValue(FACING);

        // Only an X-axis facing rotates about Z; every other facing, vertical ones included,
        // rotates about X, so the shaft axis is always horizontal.
        return switch (facing.getAxis()) {
            case X -> Direction.Axis.Z;
            case Y, Z -> Direction.Axis.X;
        };
    }

    @Override
    public VoxelShape getSubLevelCollisionShape(BlockGetter blockGetter, BlockState state) {
        return SUBLEVEL_PHYSICS_SHAPE;
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return BODY_SHAPE;
    }

    @Override
    protected VoxelShape getInteractionShape(BlockState state, BlockGetter level, BlockPos pos) {
        return BODY_SHAPE;
    }

    @Override
    protected VoxelShape getCollisionShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return BODY_SHAPE;
    }

    @Override
    protected ItemInteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos, Player player,
                                              InteractionHand hand, BlockHitResult hit) {
        boolean regularHarpoon = stack.is(ModItems.HARPOON.get());
        boolean explosiveHarpoon = stack.is(ModItems.EXPLOSIVE_HARPOON.get());
        if (!regularHarpoon && !explosiveHarpoon) {
            return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
        }

        // The block-entity check comes before the client check, so both sides fail alike when the
        // entity is missing.
        BlockEntity blockEntity = level.getBlockEntity(pos);
        if (!(blockEntity instanceof HarpoonCannonBlockEntity cannon)) {
            return ItemInteractionResult.FAIL;
        }

        // The client reports success without touching the entity; the server does the loading.
        if (level.isClientSide) {
            return ItemInteractionResult.SUCCESS;
        }

        // For example, a capacity of 8 with 5 loaded gives 3 free slots, so a stack of 16 requests
        // 3.
        int availableSpace = cannon.getMagazineCapacity() - cannon.getAmmoCount();
        if (availableSpace <= 0) {
            player.displayClientMessage(
                    Component.literal("Harpoon cannon full: " + cannon.getAmmoCount() + "/" + cannon.getMagazineCapacity()),
                    true
            );
            // A full magazine still consumes the click, so the item's own use does not run.
            return ItemInteractionResult.CONSUME;
        }

        int requested = Math.min(availableSpace, stack.getCount());
        // addAmmo may accept fewer than requested; only the accepted count leaves the stack, and
        // creative players keep their items.
        int accepted = cannon.addAmmo(stack, requested);
        if (accepted > 0 && !player.getAbilities().instabuild) {
            stack.shrink(accepted);
        }

        if (accepted > 0) {
            level.playSound(null, pos, SoundEvents.CROSSBOW_LOADING_END.value(), SoundSource.BLOCKS, 1.05F, 0.72F);
            level.playSound(null, pos, SoundEvents.IRON_TRAPDOOR_CLOSE, SoundSource.BLOCKS, 0.55F, 0.9F);
        }

        // Sent even when nothing was accepted, showing "Loaded 0 harpoons" with the current count.
        player.displayClientMessage(
                Component.literal("Loaded " + accepted + " harpoon" + (accepted == 1 ? "" : "s") + " \u2014 "
                        + cannon.getAmmoCount() + "/" + cannon.getMagazineCapacity()),
                true
        );

        return ItemInteractionResult.CONSUME;
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        BlockEntity blockEntity = level.getBlockEntity(pos);
        if (!(blockEntity instanceof HarpoonCannonBlockEntity cannon)) {
            return InteractionResult.PASS;
        }

        // Only the main hand is checked, so an item held in the off hand does not block the
        // buttons or toggle.
        if (!player.getMainHandItem().isEmpty()) {
            return InteractionResult.PASS;
        }

        // Sneaking toggles aiming wherever the block was clicked, before any button test.
        if (player.isShiftKeyDown()) {
            if (level.isClientSide) {
                return InteractionResult.SUCCESS;
            }

            if (player instanceof ServerPlayer serverPlayer) {
                boolean nowAiming = cannon.toggleAiming(serverPlayer);
                serverPlayer.displayClientMessage(
                        Component.literal(nowAiming
                                ? "Harpoon cannon aiming enabled \u2014 " + cannon.getAmmoCount() + "/" + cannon.getMagazineCapacity()
                                : "Harpoon cannon aiming disabled"),
                        true
                );
                return InteractionResult.CONSUME;
            }

            return InteractionResult.PASS;
        }

        // A click that misses both buttons shows ammo, rope state and the signed rope delta to
        // three decimals.
        Button button = getClickedButton(state, pos, player);
        if (button == Button.NONE) {
            if (!level.isClientSide) {
                player.displayClientMessage(
                        Component.literal("Harpoons: " + cannon.getAmmoCount() + "/" + cannon.getMagazineCapacity()
                                + " | Rope: " + cannon.getRopeMotionState() + " "
                                + String.format(Locale.ROOT, "%+.3f", cannon.getActualRopeDelta())),
                        true
                );
            }
            // sidedSuccess gives SUCCESS on the client and CONSUME on the server.
            return InteractionResult.sidedSuccess(level.isClientSide);
        }

        if (level.isClientSide) {
            return InteractionResult.SUCCESS;
        }

        if (player instanceof ServerPlayer serverPlayer) {
            if (button == Button.FIRE) {
                cannon.pressFireButton(serverPlayer);
            } else {
                cannon.pressEjectButton(serverPlayer);
            }
            return InteractionResult.CONSUME;
        }

        return InteractionResult.PASS;
    }

    /**
     * Builds a 6-block eye ray, maps both endpoints into the untilted north-facing model frame and
     * clips it against the two button boxes. Both maps are rigid, so transforming the endpoints
     * transforms the whole segment.
     */
    private static Button getClickedButton(BlockState state, BlockPos pos, Player player) {
        Vec3 worldRayStart = player.getEyePosition();
        Vec3 worldRayEnd = worldRayStart.add(player.getViewVector(1.0F).scale(BUTTON_RAY_DISTANCE));

        Vec3 localRayStart = worldToNorthModelSpace(state, pos, worldRayStart);
        Vec3 localRayEnd = worldToNorthModelSpace(state, pos, worldRayEnd);

        // Undo the tilt of the button panel so the ray can be tested against axis-aligned boxes.
        Vec3 unrotatedRayStart = rotatePointAroundX(localRayStart, BUTTON_ROTATION_ORIGIN, -BUTTON_ROTATION_DEGREES);
        Vec3 unrotatedRayEnd = rotatePointAroundX(localRayEnd, BUTTON_ROTATION_ORIGIN, -BUTTON_ROTATION_DEGREES);

        Optional<Vec3> fireHit = FIRE_BUTTON_BOX.clip(unrotatedRayStart, unrotatedRayEnd);
        Optional<Vec3> ejectHit = RELEASE_BUTTON_BOX.clip(unrotatedRayStart, unrotatedRayEnd);

        if (fireHit.isEmpty() && ejectHit.isEmpty()) {
            return Button.NONE;
        }
        if (fireHit.isPresent() && ejectHit.isEmpty()) {
            return Button.FIRE;
        }
        if (ejectHit.isPresent() && fireHit.isEmpty()) {
            return Button.EJECT;
        }

        // If the ray crosses both boxes, the hit nearer the eye wins, and a tie goes to fire.
        double fireDistance = fireHit.orElseThrow().distanceToSqr(unrotatedRayStart);
        double releaseDistance = ejectHit.orElseThrow().distanceToSqr(unrotatedRayStart);
        return fireDistance <= releaseDistance ? Button.FIRE : Button.EJECT;
    }

    /**
     * Rotates about a line parallel to X through origin, leaving x unchanged. For example, at 90
     * degrees a relative offset of (0, 1, 0) becomes (0, 0, 1).
     */
    private static Vec3 rotatePointAroundX(Vec3 point, Vec3 origin, double degrees) {
        double radians = Math.toRadians(degrees);
        double cos = Math.cos(radians);
        double sin = Math.sin(radians);
        double relativeX = point.x - origin.x;
        double relativeY = point.y - origin.y;
        double relativeZ = point.z - origin.z;
        double rotatedY = relativeY * cos - relativeZ * sin;
        double rotatedZ = relativeY * sin + relativeZ * cos;
        return new Vec3(origin.x + relativeX, origin.y + rotatedY, origin.z + rotatedZ);
    }

    // Maps a world position into the block's model space as if the cannon stood upright facing north.
    private static Vec3 worldToNorthModelSpace(BlockState state, BlockPos pos, Vec3 worldHit) {
        // Offsets are measured from the block's minimum corner, so points inside the block fall
        // between 0 and 1.
        double worldX = worldHit.x - pos.getX();
        double worldY = worldHit.y - pos.getY();
        double worldZ = worldHit.z - pos.getZ();

        // Wall-mounted variant: the mount direction is undone by swapping axes about the block
        // centre, then the mount's own turn around model Y is reversed.
        if (state.is(ModBlocks.WALL_HARPOON_CANNON.get())) {
            double centredX = worldX - 0.5D;
            double centredY = worldY - 0.5D;
            double centredZ = worldZ - 0.5D;

            Direction outward = state.getValue(FACING);
            Vec3 unmounted = switch (outward) {
                case UP, DOWN -> new Vec3(centredX, centredY, centredZ);
                // For example, facing north, a point half a block north of the centre (centred z
                // of -0.5) maps to model y of 0.5, the top of the upright model.
                case NORTH -> new Vec3(centredX, -centredZ, centredY);
                case SOUTH -> new Vec3(centredX, centredZ, -centredY);
                case EAST -> new Vec3(-centredY, centredX, centredZ);
                case WEST -> new Vec3(centredY, -centredX, centredZ);
            };

            // The mount angle is negated so the rotation below undoes it.
            double inverseRadians = Math.toRadians(-WallHarpoonCannonBlock.getMountRotationDegrees(state));
            double cos = Math.cos(inverseRadians);
            double sin = Math.sin(inverseRadians);
            // Standard rotation about the vertical axis, with the results shifted back from the
            // centre to corner-based coordinates.
            double localX = unmounted.x * cos + unmounted.z * sin;
            double localZ = -unmounted.x * sin + unmounted.z * cos;
            return new Vec3(localX + 0.5D, unmounted.y + 0.5D, localZ + 0.5D);
        }

        // Floor-standing cannons are only yawed, so the height stays as measured and vertical
        // facings count as north.
        double centredX = worldX - 0.5D;
        double centredZ = worldZ - 0.5D;
        float rendererRotation = switch (state.getValue(FACING)) {
            case UP, DOWN, NORTH -> 0.0F;
            case SOUTH -> 180.0F;
            case EAST -> -90.0F;
            case WEST -> 90.0F;
        };

        double inverseRadians = Math.toRadians(-rendererRotation);
        double cos = Math.cos(inverseRadians);
        double sin = Math.sin(inverseRadians);
        // For example, facing east gives an inverse of +90 degrees, so the centre of the east face
        // (centred x 0.5, z 0) maps to local (0.5, 0), the model's north face.
        double localX = centredX * cos + centredZ * sin + 0.5D;
        double localZ = -centredX * sin + centredZ * cos + 0.5D;
        return new Vec3(localX, worldY, localZ);
    }

    @Override
    public BlockState playerWillDestroy(Level level, BlockPos pos, BlockState state, Player player) {
        // Only the server changes state. The active harpoon is released before the ammo stacks are
        // removed and popped as item drops at the block.
        if (!level.isClientSide) {
            BlockEntity blockEntity = level.getBlockEntity(pos);
            if (blockEntity instanceof HarpoonCannonBlockEntity cannon) {
                cannon.releaseActiveHarpoon();
                for (ItemStack harpoon : cannon.removeAllAmmoStacks()) {
                    popResource(level, pos, harpoon);
                }
            }
        }

        return super.playerWillDestroy(level, pos, state, player);
    }

    @Override
    public Class<HarpoonCannonBlockEntity> getBlockEntityClass() {
        return HarpoonCannonBlockEntity.class;
    }

    @Override
    public BlockEntityType<? extends HarpoonCannonBlockEntity> getBlockEntityType() {
        return ModBlockEntities.HARPOON_CANNON.get();
    }

    /**
     * Result of the button ray test; NONE means neither box was hit.
     */
    private enum Button {
        NONE,
        FIRE,
        EJECT
    }
}

/*
 * Draws a harpoon cannon block entity as a stack of baked partial models: a base, a fire button, a
 * release button, a yaw stage, a pitch stage and, when loaded, a chambered harpoon. render first
 * hands the cannon to HarpoonRopeWorldRenderer.track, then nests pose pushes so each part inherits
 * its parent's transform. The mount transform applies to every part, the yaw rotation to the pitch
 * stage and harpoon, and pitch plus recoil to the harpoon. Every push is paired with a pop before
 * render returns.
 */
package net.galbenor.harpoons.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.galbenor.harpoons.client.ModPartialModels;
import net.galbenor.harpoons.registry.ModBlocks;
import net.galbenor.harpoons.world.block.HarpoonCannonBlock;
import net.galbenor.harpoons.world.block.WallHarpoonCannonBlock;
import net.galbenor.harpoons.world.blockentity.HarpoonCannonBlockEntity;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.Sheets;
import net.minecraft.client.renderer.block.ModelBlockRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.model.data.ModelData;

import org.joml.Quaternionf;

public final class HarpoonCannonRenderer implements BlockEntityRenderer<HarpoonCannonBlockEntity> {
    /**
     * Pivot points are in model pixels (16 per block) and converted to blocks by pivotAround; the
     * yaw axis sits at the horizontal centre of the block, 16 pixels up, e.g. (8, 16, 8) becomes
     * (0.5, 1.0, 0.5).
     */
    private static final float YAW_PIVOT_X = 8.0F;
    private static final float YAW_PIVOT_Y = 16.0F;
    private static final float YAW_PIVOT_Z = 8.0F;
    /**
     * The pitch axis runs along X at 27 pixels up, which is above the top of the block cell.
     */
    private static final float PITCH_PIVOT_X = 8.0F;
    private static final float PITCH_PIVOT_Y = 27.0F;
    private static final float PITCH_PIVOT_Z = 8.0F;
    /**
     * The chambered harpoon's offset in blocks within the pitch stage: 27/16 = 1.6875 up, the same
     * height as the pitch pivot, and 13/16 = 0.8125 towards negative Z.
     */
    private static final double LOADED_HARPOON_Y = 27.0D / 16.0D;
    private static final double LOADED_HARPOON_Z = -13.0D / 16.0D;

    public HarpoonCannonRenderer(BlockEntityRendererProvider.Context context) {
    }

    @Override
    public void render(
            HarpoonCannonBlockEntity cannon,
            float partialTick,
            PoseStack poseStack,
            MultiBufferSource buffers,
            int packedLight,
            int packedOverlay
    ) {
        Minecraft minecraft = Minecraft.getInstance();
        HarpoonRopeWorldRenderer.track(cannon);

        BlockState state = cannon.getBlockState();
        BakedModel baseModel = minecraft.getModelManager().getModel(ModPartialModels.HARPOON_CANNON_BASE);
        BakedModel fireButtonModel = minecraft.getModelManager().getModel(ModPartialModels.HARPOON_CANNON_FIRE_BUTTON);
        BakedModel releaseButtonModel =
                minecraft.getModelManager().getModel(ModPartialModels.HARPOON_CANNON_RELEASE_BUTTON);
        BakedModel yawModel = minecraft.getModelManager().getModel(ModPartialModels.HARPOON_CANNON_YAW);
        BakedModel pitchModel = minecraft.getModelManager().getModel(ModPartialModels.HARPOON_CANNON_PITCH);
        // The harpoon model follows the kind of harpoon in the chamber, so the explosive variant
        // shows before it is fired.
        BakedModel harpoonModel = minecraft.getModelManager().getModel(
                cannon.isChamberedHarpoonExplosive()
                        ? ModPartialModels.EXPLOSIVE_HARPOON
                        : ModPartialModels.HARPOON
        );
        VertexConsumer solidConsumer = buffers.getBuffer(RenderType.solid());
        ModelBlockRenderer renderer = minecraft.getBlockRenderer().getModelRenderer();

        // The outermost push holds the mount transform for every part and is popped only at the
        // very end.
        poseStack.pushPose();
        applyMountTransform(poseStack, state);
        renderModel(renderer, poseStack, solidConsumer, state, baseModel, packedLight, packedOverlay, RenderType.solid());

        poseStack.pushPose();
        // Button press depth is in pixels, so dividing by 16 gives blocks, e.g. a press of 1 moves
        // the button 0.0625 blocks towards negative Z; the push and pop around it keep the offset
        // from reaching other parts.
        poseStack.translate(0.0D, 0.0D, -cannon.getFireButtonPress(partialTick) / 16.0D);
        renderModel(renderer, poseStack, solidConsumer, state, fireButtonModel, packedLight, packedOverlay, RenderType.solid());
        poseStack.popPose();

        poseStack.pushPose();
        poseStack.translate(0.0D, 0.0D, -cannon.getReleaseButtonPress(partialTick) / 16.0D);
        renderModel(renderer, poseStack, solidConsumer, state, releaseButtonModel, packedLight, packedOverlay, RenderType.solid());
        poseStack.popPose();

        poseStack.pushPose();
        // On the ceiling the mount transform has flipped the model 180 degrees about Z, which
        // reverses the sense of rotation about Y, so the yaw is negated to make it turn the same
        // way on screen as a floor cannon.
        pivotAround(
                poseStack,
                YAW_PIVOT_X, YAW_PIVOT_Y, YAW_PIVOT_Z,
                Axis.YP.rotationDegrees(cannon.isCeilingMounted() ? -cannon.getRenderYaw(partialTick) : cannon.getRenderYaw(partialTick))
        );
        renderModel(renderer, poseStack, solidConsumer, state, yawModel, packedLight, packedOverlay, RenderType.solid());
        // This push is nested inside the yaw push, so the pitch stage and harpoon turn with the
        // yaw stage before being pitched.
        poseStack.pushPose();
        // Recoil kick is added to the aimed pitch. The 180 degree flip about Z also reverses
        // rotation about X, hence the negation on the ceiling. On walls 90 degrees are added, so
        // an aimed pitch of 0 renders as 90 degrees about local X.
        float renderedPitch = cannon.getRenderPitch(partialTick) + cannon.getRecoilPitchKick(partialTick);
        if (cannon.isCeilingMounted()) {
            renderedPitch = -renderedPitch;
        } else if (cannon.isWallMounted()) {
            renderedPitch += 90.0F;
        }
        pivotAround(
                poseStack,
                PITCH_PIVOT_X, PITCH_PIVOT_Y, PITCH_PIVOT_Z,
                Axis.XP.rotationDegrees(renderedPitch)
        );
        if (cannon.isWallMounted()) {
            poseStack.translate(0.0D, 0.0D, 0.0D);
        }
        // The recoil offset is applied after the pitch rotation, so it slides along the aimed
        // barrel axis; the loaded harpoon is drawn later in this same pose and slides with it.
        poseStack.translate(0.0D, 0.0D, cannon.getRecoilOffset(partialTick));
        renderModel(renderer, poseStack, solidConsumer, state, pitchModel, packedLight, packedOverlay, RenderType.solid());
        // The chambered harpoon is drawn only while there is ammo and no harpoon is already out,
        // so it vanishes once fired.
        if (cannon.hasAmmo() && !cannon.hasActiveHarpoon()) {
            poseStack.pushPose();
            poseStack.translate(0.0D, LOADED_HARPOON_Y, LOADED_HARPOON_Z);
            RenderType harpoonRenderType = Sheets.cutoutBlockSheet();
            VertexConsumer harpoonConsumer = buffers.getBuffer(harpoonRenderType);
            // The harpoon model is drawn on the cutout block sheet with an air block state and no
            // overlay, so it does not use the cannon's state or the overlay passed in.
            renderModel(renderer, poseStack, harpoonConsumer, Blocks.AIR.defaultBlockState(), harpoonModel, packedLight, OverlayTexture.NO_OVERLAY, harpoonRenderType);
            poseStack.popPose();
        }
        // The pitch pose is popped first, then the yaw pose, in reverse order of the pushes.
        poseStack.popPose();
        poseStack.popPose();

        poseStack.popPose();
    }

    /**
     * Forwards to ModelBlockRenderer with a white tint (1, 1, 1) and empty model data, drawing the
     * model at the current top of the pose stack.
     */
    private static void renderModel(
            ModelBlockRenderer renderer,
            PoseStack poseStack,
            VertexConsumer consumer,
            BlockState state,
            BakedModel model,
            int packedLight,
            int packedOverlay,
            RenderType renderType
    ) {
        renderer.renderModel(
                poseStack.last(),
                consumer,
                state,
                model,
                1.0F,
                1.0F,
                1.0F,
                packedLight,
                packedOverlay,
                ModelData.EMPTY,
                renderType
        );
    }

    /**
     * Three cases: a ceiling cannon is turned by facing and flipped upside down, a wall cannon is
     * tipped so its local up axis points out along its facing and then spun by
     * WallHarpoonCannonBlock.getMountRotationDegrees, and anything else gets a floor yaw from
     * applyBlockFacing.
     */
    private static void applyMountTransform(PoseStack poseStack, BlockState state) {
        if (state.is(ModBlocks.CEILING_HARPOON_CANNON.get())) {
            Direction facing = state.getValue(HarpoonCannonBlock.FACING);
            // North is 0, south 180, west 90 and east -90; UP and DOWN fall back to 0.
            float rotation = switch (facing) {
                case SOUTH -> 180.0F;
                case WEST -> 90.0F;
                case EAST -> -90.0F;
                case NORTH, DOWN, UP -> 0.0F;
            };
            // Both rotations are about the block centre, so the upside-down model still fills the
            // same block cell.
            poseStack.translate(0.5D, 0.5D, 0.5D);
            poseStack.mulPose(Axis.YP.rotationDegrees(rotation));
            poseStack.mulPose(Axis.ZP.rotationDegrees(180.0F));
            poseStack.translate(-0.5D, -0.5D, -0.5D);
            return;
        }

        if (!state.is(ModBlocks.WALL_HARPOON_CANNON.get())) {
            applyBlockFacing(poseStack, state);
            return;
        }

        Direction outward = state.getValue(HarpoonCannonBlock.FACING);
        poseStack.translate(0.5D, 0.5D, 0.5D);
        // Each case tips +Y onto the facing direction, e.g. NORTH rotates -90 degrees about X,
        // taking (0, 1, 0) to (0, 0, -1).
        switch (outward) {
            case NORTH -> poseStack.mulPose(Axis.XP.rotationDegrees(-90.0F));
            case SOUTH -> poseStack.mulPose(Axis.XP.rotationDegrees(90.0F));
            case EAST -> poseStack.mulPose(Axis.ZP.rotationDegrees(-90.0F));
            case WEST -> poseStack.mulPose(Axis.ZP.rotationDegrees(90.0F));
            case UP, DOWN -> {
            }
        }
        // This spin comes after the tip, so it turns the cannon around its outward-pointing axis.
        poseStack.mulPose(Axis.YP.rotationDegrees(WallHarpoonCannonBlock.getMountRotationDegrees(state)));
        poseStack.translate(-0.5D, -0.5D, -0.5D);
    }

    private static void applyBlockFacing(PoseStack poseStack, BlockState state) {
        // States without FACING are drawn unrotated.
        if (!state.hasProperty(HarpoonCannonBlock.FACING)) {
            return;
        }

        Direction facing = state.getValue(HarpoonCannonBlock.FACING);
        float rotation = switch (facing) {
            case SOUTH -> 180.0F;
            case WEST -> 90.0F;
            case EAST -> -90.0F;
            case NORTH, DOWN, UP -> 0.0F;
        };
        // The turn is about a vertical axis through the block's XZ centre, so Y needs no shift.
        poseStack.translate(0.5D, 0.0D, 0.5D);
        poseStack.mulPose(Axis.YP.rotationDegrees(rotation));
        poseStack.translate(-0.5D, 0.0D, -0.5D);
    }

    /**
     * Converts the pivot from pixels to blocks, moves there, rotates, and moves back, so the
     * rotation happens about that point rather than the block origin.
     */
    private static void pivotAround(PoseStack poseStack, float pixelX, float pixelY, float pixelZ, Quaternionf rotation) {
        double x = pixelX / 16.0D;
        double y = pixelY / 16.0D;
        double z = pixelZ / 16.0D;
        poseStack.translate(x, y, z);
        poseStack.mulPose(rotation);
        poseStack.translate(-x, -y, -z);
    }

    /**
     * Drawn up to 512 blocks away, and shouldRender ignores the camera position.
     */
    @Override
    public int getViewDistance() {
        return 512;
    }

    @Override
    public boolean shouldRender(HarpoonCannonBlockEntity blockEntity, Vec3 cameraPosition) {
        return true;
    }

    /**
     * Keeps the cannon drawn when its block is off screen; the pitch stage extends above the block
     * cell.
     */
    @Override
    public boolean shouldRenderOffScreen(HarpoonCannonBlockEntity blockEntity) {
        return true;
    }
}

/*
 * Draws the handheld harpoon cannon block entity by choosing one of three standalone baked models
 * from its ammo type and tessellating it with the vanilla block model renderer. A pose transform
 * built from the block's FACING property places the model, so one model serves every direction.
 * Everything pushed onto the pose stack is popped before returning.
 */
package net.galbenor.harpoons.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.galbenor.harpoons.client.ModPartialModels;
import net.galbenor.harpoons.world.block.HandheldHarpoonCannonBlock;
import net.galbenor.harpoons.world.blockentity.HandheldHarpoonCannonBlockEntity;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.block.ModelBlockRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.client.resources.model.ModelResourceLocation;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.client.model.data.ModelData;

public final class HandheldHarpoonCannonRenderer implements BlockEntityRenderer<HandheldHarpoonCannonBlockEntity> {
    /**
     * The context is not kept; the renderer holds no state and looks the model up again each
     * frame.
     */
    public HandheldHarpoonCannonRenderer(BlockEntityRendererProvider.Context context) {
    }

    @Override
    public void render(
            HandheldHarpoonCannonBlockEntity blockEntity,
            float partialTick,
            PoseStack poseStack,
            MultiBufferSource bufferSource,
            int packedLight,
            int packedOverlay) {
        Minecraft minecraft = Minecraft.getInstance();
        var modelManager = minecraft.getModelManager();
        // The switch has no default, so adding an ammo constant fails to compile here until that
        // constant gets a model.
        ModelResourceLocation modelId = switch (blockEntity.getAmmoType()) {
            case EMPTY -> ModPartialModels.HANDHELD_HARPOON_EMPTY;
            case REGULAR -> ModPartialModels.HANDHELD_HARPOON_REGULAR;
            case EXPLOSIVE -> ModPartialModels.HANDHELD_HARPOON_EXPLOSIVE;
        };
        BakedModel model = modelManager.getModel(modelId);
        BlockState blockState = blockEntity.getBlockState();
        Direction facing = blockState.getValue(HandheldHarpoonCannonBlock.FACING);

        poseStack.pushPose();
        // On each vertex the steps apply bottom-up: centre the model on the origin, tip it 90
        // degrees about X, turn it about Y by the negated facing yaw, then move the pivot to the
        // block centre at height 0.875. For example, facing north (yaw 180) gives a -180 degree
        // turn.
        poseStack.translate(0.5D, 0.875D, 0.5D);
        poseStack.mulPose(Axis.YP.rotationDegrees(-facing.toYRot()));
        poseStack.mulPose(Axis.XP.rotationDegrees(90.0F));
        poseStack.translate(-0.5D, -0.5D, -0.5D);

        // The same cutout type is passed again to tesselateBlock, so the quads drawn are the ones
        // meant for this buffer's layer.
        VertexConsumer buffer = bufferSource.getBuffer(RenderType.cutout());
        ModelBlockRenderer modelRenderer = minecraft.getBlockRenderer().getModelRenderer();
        // With checkSides false every face is drawn whatever the neighbouring blocks are. The
        // position-derived seed keeps any random model variation stable between frames.
        // packedLight goes unused because tesselateBlock reads light from the level at the block
        // position.
        modelRenderer.tesselateBlock(
                blockEntity.getLevel(),
                model,
                blockState,
                blockEntity.getBlockPos(),
                poseStack,
                buffer,
                false,
                RandomSource.create(),
                blockEntity.getBlockPos().asLong(),
                OverlayTexture.NO_OVERLAY,
                ModelData.EMPTY,
                RenderType.cutout());

        poseStack.popPose();
    }
}

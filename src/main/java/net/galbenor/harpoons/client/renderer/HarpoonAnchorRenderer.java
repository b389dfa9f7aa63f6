/*
 * Draws a harpoon model stuck into a block for each anchor block entity that has impact attachment
 * data. The model is placed at the entity's attachment offset and turned to lie along its embedded
 * direction. Orientation falls back to +Z when that direction is near zero. The renderer always
 * asks to be drawn, including off-screen.
 */
package net.galbenor.harpoons.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.galbenor.harpoons.client.ModPartialModels;
import net.galbenor.harpoons.world.blockentity.HarpoonAnchorBlockEntity;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.Sheets;
import net.minecraft.client.renderer.block.ModelBlockRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.model.data.ModelData;

import org.joml.Quaternionf;

public final class HarpoonAnchorRenderer implements BlockEntityRenderer<HarpoonAnchorBlockEntity> {
    private static final float MODEL_SCALE = 1.0F;
    private static final double MODEL_TIP_Z_PIXELS = -4.0D;
    /**
     * Squared-length floor (length 0.001) below which the direction is treated as missing.
     */
    private static final double MIN_DIRECTION_LENGTH_SQR = 1.0E-6D;

    public HarpoonAnchorRenderer(BlockEntityRendererProvider.Context context) {
    }

    @Override
    public void render(
            HarpoonAnchorBlockEntity blockEntity,
            float partialTick,
            PoseStack poseStack,
            MultiBufferSource bufferSource,
            int packedLight,
            int packedOverlay
    ) {
        if (!blockEntity.hasImpactAttachmentData()) {
            return;
        }

        Vec3 attachmentOffset = blockEntity.getImpactAttachmentOffset();
        Vec3 embeddedDirection = blockEntity.getEmbeddedDirection();
        // A near-zero vector gives rotationTo no usable target, so +Z stands in and the model
        // keeps its default heading.
        if (embeddedDirection.lengthSqr() <= MIN_DIRECTION_LENGTH_SQR) {
            embeddedDirection = new Vec3(0.0D, 0.0D, 1.0D);
        }

        Minecraft minecraft = Minecraft.getInstance();
        BakedModel harpoonModel = minecraft.getModelManager().getModel(ModPartialModels.HARPOON);
        ModelBlockRenderer modelRenderer = minecraft.getBlockRenderer().getModelRenderer();
        RenderType renderType = Sheets.cutoutBlockSheet();
        VertexConsumer buffer = bufferSource.getBuffer(renderType);

        // Push and pop keep these transforms from leaking into later block entities drawn with the
        // same stack.
        poseStack.pushPose();
        poseStack.translate(attachmentOffset.x, attachmentOffset.y, attachmentOffset.z);
        // Shortest rotation carrying +Z onto the embedded direction.
        Quaternionf rotation = new Quaternionf().rotationTo(
                0.0F,
                0.0F,
                1.0F,
                (float) embeddedDirection.x,
                (float) embeddedDirection.y,
                (float) embeddedDirection.z);
        poseStack.mulPose(rotation);
        // Y 180 maps (x,y,z) to (−x,y,−z), so the model's −Z side ends up along the embedded
        // direction.
        poseStack.mulPose(Axis.YP.rotationDegrees(180.0F));
        poseStack.scale(MODEL_SCALE, MODEL_SCALE, MODEL_SCALE);
        // Centers X/Y on the block and shifts Z by +0.25, so a model point at z = −0.25 lands
        // exactly on the attachment offset.
        poseStack.translate(-0.5D, -0.5D, -MODEL_TIP_Z_PIXELS / 16.0D);
        // AIR state with white tint and no overlay draws the baked model without block-specific
        // tint or damage effects.
        modelRenderer.renderModel(
                poseStack.last(),
                buffer,
                Blocks.AIR.defaultBlockState(),
                harpoonModel,
                1.0F,
                1.0F,
                1.0F,
                packedLight,
                OverlayTexture.NO_OVERLAY,
                ModelData.EMPTY,
                renderType);
        poseStack.popPose();
    }

    public int getViewDistance() {
        // Far reach so embedded harpoons stay visible from a distance.
        return 512;
    }

    @Override
    public boolean shouldRender(HarpoonAnchorBlockEntity blockEntity, Vec3 cameraPos) {
        // No distance or camera check here; only getViewDistance and the caller limit drawing.
        return true;
    }

    @Override
    public boolean shouldRenderOffScreen(HarpoonAnchorBlockEntity blockEntity) {
        return true;
    }
}

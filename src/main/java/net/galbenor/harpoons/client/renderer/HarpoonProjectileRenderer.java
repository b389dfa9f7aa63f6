/*
 * Draws a harpoon projectile with a baked block model on the cutout block sheet, pointed along a
 * direction chosen by getRenderDirection. That direction comes from the embedded direction when
 * stuck, otherwise from velocity, otherwise from interpolated yaw and pitch. render turns the
 * model's +Z onto that direction, rolls it by the launch roll, flips it about Y and offsets it,
 * then lets the base entity renderer add its own drawing.
 */
package net.galbenor.harpoons.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.galbenor.harpoons.client.ModPartialModels;
import net.galbenor.harpoons.world.entity.HarpoonProjectileEntity;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.Sheets;
import net.minecraft.client.renderer.block.ModelBlockRenderer;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.model.data.ModelData;

import org.joml.Quaternionf;

public final class HarpoonProjectileRenderer extends EntityRenderer<HarpoonProjectileEntity> {
    private static final float MODEL_SCALE = 1.0F;
    private static final double MODEL_TIP_Z_PIXELS = -4.0D;
    /**
     * Compared against squared lengths, so the cut-off speed is 0.001 blocks per tick.
     */
    private static final double MIN_VELOCITY_SQR = 1.0E-6D;

    public HarpoonProjectileRenderer(EntityRendererProvider.Context context) {
        super(context);
        // Both set to zero, so no ground shadow is drawn.
        this.shadowRadius = 0.0F;
        this.shadowStrength = 0.0F;
    }

    @Override
    public void render(
            HarpoonProjectileEntity harpoon,
            float entityYaw,
            float partialTick,
            PoseStack poseStack,
            MultiBufferSource buffers,
            int packedLight
    ) {
        Minecraft minecraft = Minecraft.getInstance();
        BakedModel model = minecraft.getModelManager().getModel(
                harpoon.isExplosive() ? ModPartialModels.EXPLOSIVE_HARPOON : ModPartialModels.HARPOON
        );
        Vec3 direction = getRenderDirection(harpoon, partialTick);

        poseStack.pushPose();
        // Builds the shortest rotation taking +Z onto the unit direction from getRenderDirection.
        Quaternionf flightRotation = new Quaternionf()
                .rotationTo(
                        0.0F,
                        0.0F,
                        1.0F,
                        (float) direction.x,
                        (float) direction.y,
                        (float) direction.z
                );
        poseStack.mulPose(flightRotation);
        // Applied after the flight rotation in the stack, so it acts first on the vertices and
        // spins the model around its own shaft axis.
        poseStack.mulPose(Axis.ZP.rotationDegrees(harpoon.getLaunchRollDegrees()));
        // Flips the model so its -Z end leads along the flight direction.
        poseStack.mulPose(Axis.YP.rotationDegrees(180.0F));
        poseStack.scale(MODEL_SCALE, MODEL_SCALE, MODEL_SCALE);
        // Centres the model in X and Y on the entity and shifts Z by 4/16 = 0.25 blocks, so a
        // model point at Z = -4 pixels lands on the entity's origin after the flip.
        poseStack.translate(-0.5D, -0.5D, -MODEL_TIP_Z_PIXELS / 16.0D);

        RenderType renderType = Sheets.cutoutBlockSheet();
        VertexConsumer consumer = buffers.getBuffer(renderType);
        ModelBlockRenderer modelRenderer = minecraft.getBlockRenderer().getModelRenderer();
        modelRenderer.renderModel(
                poseStack.last(),
                consumer,
                Blocks.AIR.defaultBlockState(),
                model,
                1.0F,
                1.0F,
                1.0F,
                packedLight,
                OverlayTexture.NO_OVERLAY,
                ModelData.EMPTY,
                renderType
        );
        poseStack.popPose();

        // Called after popPose, so the base renderer draws with the unrotated entity pose.
        super.render(harpoon, entityYaw, partialTick, poseStack, buffers, packedLight);
    }

    /**
     * Prefers the embedded direction, then normalized velocity, then the look angles, so a
     * near-still harpoon does not snap to an arbitrary direction.
     */
    private static Vec3 getRenderDirection(HarpoonProjectileEntity harpoon, float partialTick) {
        if (harpoon.isEmbedded()) {
            return harpoon.getEmbeddedDirection();
        }

        Vec3 velocity = harpoon.getDeltaMovement();
        if (velocity.lengthSqr() > MIN_VELOCITY_SQR) {
            return velocity.normalize();
        }

        // Nearly stationary: fall back to the interpolated entity rotation
        float yaw = Mth.rotLerp(partialTick, harpoon.yRotO, harpoon.getYRot());
        float pitch = Mth.lerp(partialTick, harpoon.xRotO, harpoon.getXRot());
        double yawRadians = Math.toRadians(yaw);
        double pitchRadians = Math.toRadians(pitch);
        // Turns yaw and pitch into a vector, e.g. yaw 0 and pitch 0 give (0, 0, 1) and pitch 90
        // gives (0, 1, 0).
        double horizontal = Math.cos(pitchRadians);
        Vec3 rotationDirection = new Vec3(
                Math.sin(yawRadians) * horizontal,
                Math.sin(pitchRadians),
                Math.cos(yawRadians) * horizontal
        );
        // For finite angles this vector has unit length, so the +Z fallback is reached only when
        // the comparison fails, such as with NaN angles.
        return rotationDirection.lengthSqr() > MIN_VELOCITY_SQR
                ? rotationDirection.normalize()
                : new Vec3(0.0D, 0.0D, 1.0D);
    }

    /**
     * Chooses the texture by the explosive flag; render itself draws from the block atlas through
     * cutoutBlockSheet instead.
     */
    @Override
    public ResourceLocation getTextureLocation(HarpoonProjectileEntity harpoon) {
        return ResourceLocation.fromNamespaceAndPath(
                "droingos_harpoons",
                harpoon.isExplosive()
                        ? "textures/item/explosive_harpoon.png"
                        : "textures/item/harpoon.png"
        );
    }
}

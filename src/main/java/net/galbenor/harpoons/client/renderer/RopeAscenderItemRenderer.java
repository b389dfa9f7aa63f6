/*
 * Draws the rope ascender item as its base model plus four moving parts: two side gears turning in
 * opposite directions about Z, a top gear turning about Y, and a needle slid along X. Each frame
 * it reads the gear angle and pressure ratio from AscenderClientController. When seen in first
 * person while riding a rope, the whole item is shifted up first. Each part gets its own push/pop,
 * so its transform never reaches the next part.
 */
package net.galbenor.harpoons.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import com.simibubi.create.foundation.item.render.CustomRenderedItemModel;
import com.simibubi.create.foundation.item.render.CustomRenderedItemModelRenderer;
import com.simibubi.create.foundation.item.render.PartialItemModelRenderer;

import dev.engine_room.flywheel.lib.model.baked.PartialModel;
import dev.simulated_team.simulated.content.blocks.rope.strand.client.ZiplineClientManager;

import net.createmod.catnip.animation.AnimationTickHolder;
import net.galbenor.harpoons.client.AscenderClientController;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

import org.joml.Quaternionf;

public class RopeAscenderItemRenderer extends CustomRenderedItemModelRenderer {
    private static final PartialModel RIGHT_GEAR = partial("right_gear");
    private static final PartialModel LEFT_GEAR = partial("left_gear");
    private static final PartialModel TOP_GEAR = partial("top_gear");
    private static final PartialModel NEEDLE = partial("needle");

    /**
     * Resolves a part model under item/rope_ascender in the droingos_harpoons namespace; each
     * static field above calls this once.
     */
    private static PartialModel partial(String name) {
        return PartialModel.of(ResourceLocation.fromNamespaceAndPath("droingos_harpoons", "item/rope_ascender/" + name));
    }

    private static void rotateAround(PoseStack poseStack, float pivotX, float pivotY, float pivotZ,
            Quaternionf rotation) {
        // Pivots are in model pixels (0 to 16, centre 8), so the offset from centre is divided by
        // 16 to get blocks. Example: pivot x 11 gives (11-8)/16 = 0.1875. The code moves to the
        // pivot, rotates, then moves back.
        poseStack.translate((pivotX - 8.0F) / 16.0F, (pivotY - 8.0F) / 16.0F, (pivotZ - 8.0F) / 16.0F);
        poseStack.mulPose(rotation);
        poseStack.translate(-(pivotX - 8.0F) / 16.0F, -(pivotY - 8.0F) / 16.0F, -(pivotZ - 8.0F) / 16.0F);
    }

    @Override
    protected void render(ItemStack stack, CustomRenderedItemModel model, PartialItemModelRenderer renderer,
            ItemDisplayContext transformType, PoseStack poseStack, MultiBufferSource buffer, int light, int overlay) {
        boolean firstPerson = transformType == ItemDisplayContext.FIRST_PERSON_RIGHT_HAND
                || transformType == ItemDisplayContext.FIRST_PERSON_LEFT_HAND;
        boolean hangingFromRope = ZiplineClientManager.ridingRope != null;
        if (firstPerson && hangingFromRope) {
            poseStack.translate(0.0D, 0.48D, -0.08D);
        }

        // Drawn outside any push, so only the first-person shift applies to the base model.
        renderer.render(model.getOriginalModel(), light);

        float partialTicks = AnimationTickHolder.getPartialTicks();
        float gearAngle = AscenderClientController.getGearAngle(partialTicks);

        poseStack.pushPose();
        rotateAround(poseStack, 11.0F, 6.0F, 8.0F, Axis.ZP.rotationDegrees(gearAngle));
        renderer.render(RIGHT_GEAR.get(), light);
        poseStack.popPose();

        poseStack.pushPose();
        // The angle is negated so the left gear turns against the right one.
        rotateAround(poseStack, 5.0F, 6.0F, 8.0F, Axis.ZP.rotationDegrees(-gearAngle));
        renderer.render(LEFT_GEAR.get(), light);
        poseStack.popPose();

        poseStack.pushPose();
        rotateAround(poseStack, 8.1F, 7.2F, 12.0F, Axis.YP.rotationDegrees(gearAngle));
        renderer.render(TOP_GEAR.get(), light);
        poseStack.popPose();

        float pressure = AscenderClientController.getPressureRatio();
        // Pressure 0.5 gives 1.875 pixels, which is about 0.117 blocks along X; a ratio of 1 gives
        // the full 3.75 pixels.
        float needleTravelPixels = 3.75F * pressure;
        poseStack.pushPose();
        poseStack.translate(needleTravelPixels / 16.0F, 0.0F, 0.0F);
        renderer.render(NEEDLE.get(), light);
        poseStack.popPose();
    }
}

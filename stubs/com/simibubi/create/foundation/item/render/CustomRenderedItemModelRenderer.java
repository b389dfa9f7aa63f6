// Stand-in for Create's CustomRenderedItemModelRenderer: an item renderer written in code.
package com.simibubi.create.foundation.item.render;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

public abstract class CustomRenderedItemModelRenderer extends BlockEntityWithoutLevelRenderer {
    @Override
    public void renderByItem(ItemStack stack, ItemDisplayContext context, PoseStack poseStack, MultiBufferSource buffer,
                             int light, int overlay) {
        // Names the model from the item's id here instead of looking up the item's baked model, as
        // Create does.
        BakedModel original = new BakedModel(stack.getItem().toString().replace(":", ":item/"));
        render(stack, new CustomRenderedItemModel(original), new PartialItemModelRenderer(poseStack), context, poseStack,
                buffer, light, overlay);
    }

    protected abstract void render(ItemStack stack, CustomRenderedItemModel model, PartialItemModelRenderer renderer,
                                   ItemDisplayContext transformType, PoseStack poseStack, MultiBufferSource buffer,
                                   int light, int overlay);
}

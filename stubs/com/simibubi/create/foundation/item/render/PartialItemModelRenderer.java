// Stand-in for Create's PartialItemModelRenderer: draws models at the current pose.
package com.simibubi.create.foundation.item.render;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.renderer.block.ModelBlockRenderer;
import net.minecraft.client.resources.model.BakedModel;

public class PartialItemModelRenderer {
    private final PoseStack poseStack;

    public PartialItemModelRenderer(PoseStack poseStack) {
        this.poseStack = poseStack;
    }

    public void render(BakedModel model, int light) {
        // Ignores light; Create renders the model's quads with it.
        ModelBlockRenderer.record(model.id(), poseStack.last().pose());
    }
}

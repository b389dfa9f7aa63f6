// Stand-in for Catnip's SuperByteBuffer: a cached model drawn at a pose; records the draw.
package net.createmod.catnip.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import net.minecraft.client.renderer.block.ModelBlockRenderer;

public class SuperByteBuffer {
    private final String model;

    public SuperByteBuffer(String model) {
        this.model = model;
    }

    public SuperByteBuffer light(int light) {
        return this;
    }

    public void renderInto(PoseStack poseStack, VertexConsumer consumer) {
        ModelBlockRenderer.record(model, poseStack.last().pose());
    }
}

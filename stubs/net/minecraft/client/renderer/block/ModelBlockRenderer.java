// Stand-in for Minecraft's ModelBlockRenderer: records each model drawn with its pose.
package net.minecraft.client.renderer.block;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.client.model.data.ModelData;
import org.joml.Matrix4f;

public class ModelBlockRenderer {
    /** Every model drawn this frame, in order. */
    public static final List<Drawn> DRAWN = new ArrayList<>();

    public static void record(String model, Matrix4f pose) {
        DRAWN.add(new Drawn(model, new Matrix4f(pose)));
    }

    /**
     * Only the model id and pose are recorded here; no quads reach the consumer, while Minecraft
     * writes the model's vertices into it.
     */
    public void renderModel(PoseStack.Pose pose, VertexConsumer consumer, BlockState state, BakedModel model, float red,
                            float green, float blue, int light, int overlay, ModelData data, RenderType type) {
        record(model.id(), pose.pose());
    }

    public void tesselateBlock(Level level, BakedModel model, BlockState state, BlockPos pos, PoseStack poseStack,
                               VertexConsumer consumer, boolean checkSides, RandomSource random, long seed, int overlay,
                               ModelData data, RenderType type) {
        record(model.id(), poseStack.last().pose());
    }

    public record Drawn(String model, Matrix4f pose) {
    }
}

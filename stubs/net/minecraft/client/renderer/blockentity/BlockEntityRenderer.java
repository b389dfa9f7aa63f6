// Stand-in for Minecraft's BlockEntityRenderer.
package net.minecraft.client.renderer.blockentity;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.Vec3;

public interface BlockEntityRenderer<T extends BlockEntity> {
    void render(T blockEntity, float partialTick, PoseStack poseStack, MultiBufferSource buffers, int light, int overlay);

    default int getViewDistance() {
        return 64;
    }

    /**
     * Always true here; Minecraft renders only within getViewDistance of the camera.
     */
    default boolean shouldRender(T blockEntity, Vec3 cameraPosition) {
        return true;
    }

    default boolean shouldRenderOffScreen(T blockEntity) {
        return false;
    }
}

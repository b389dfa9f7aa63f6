// Stand-in for Minecraft's HumanoidModel: the head follows the look; arms hang at rest.
package net.minecraft.client.model;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.world.entity.LivingEntity;

public class HumanoidModel<T extends LivingEntity> {
    public final ModelPart head = new ModelPart();
    public final ModelPart rightArm = new ModelPart();
    public final ModelPart leftArm = new ModelPart();

    /**
     * Arms are zeroed, ignoring limbSwing and ageInTicks; Minecraft's HumanoidModel swings and
     * bobs them.
     */
    public void setupAnim(T entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch) {
        head.yRot = netHeadYaw * ((float) Math.PI / 180.0F);
        head.xRot = headPitch * ((float) Math.PI / 180.0F);
        rightArm.xRot = 0.0F;
        rightArm.yRot = 0.0F;
        rightArm.zRot = 0.0F;
        leftArm.xRot = 0.0F;
        leftArm.yRot = 0.0F;
        leftArm.zRot = 0.0F;
    }
}

// Stand-in for Minecraft's ModelPart: a posed part of an entity model.
package net.minecraft.client.model.geom;

public class ModelPart {
    public float xRot;
    public float yRot;
    public float zRot;
}

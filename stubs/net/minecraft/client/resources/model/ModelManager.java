// Stand-in for Minecraft's ModelManager.
package net.minecraft.client.resources.model;

public class ModelManager {
    public BakedModel getModel(ModelResourceLocation location) {
        return new BakedModel(location.id().toString());
    }
}

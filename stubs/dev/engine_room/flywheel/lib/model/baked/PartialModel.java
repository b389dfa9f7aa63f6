// Stand-in for Flywheel's PartialModel: a standalone model by id.
package dev.engine_room.flywheel.lib.model.baked;

import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.resources.ResourceLocation;

public record PartialModel(ResourceLocation modelLocation) {
    public static PartialModel of(ResourceLocation modelLocation) {
        return new PartialModel(modelLocation);
    }

    /**
     * Makes a new model each call, unlike Flywheel, which returns the loaded baked model.
     */
    public BakedModel get() {
        return new BakedModel(modelLocation.toString());
    }
}

/*
 * Holds the model ids for the mod's standalone models. HarpoonsClientEvents registers these ids
 * for baking, and renderers fetch them from the ModelManager at draw time.
 */
package net.galbenor.harpoons.client;

import net.minecraft.client.resources.model.ModelResourceLocation;
import net.minecraft.resources.ResourceLocation;

public final class ModPartialModels {
    /**
     * Paths are relative to the models folder of the droingos_harpoons namespace, so
     * block/harpoon_cannon_base resolves to models/block/harpoon_cannon_base.json in the mod's
     * assets.
     */
    public static final ModelResourceLocation HARPOON_CANNON_BASE = standalone("block/harpoon_cannon_base");
    public static final ModelResourceLocation HARPOON_CANNON_FIRE_BUTTON = standalone("block/harpoon_cannon_fire_button");
    public static final ModelResourceLocation HARPOON_CANNON_RELEASE_BUTTON = standalone("block/harpoon_cannon_release_button");
    public static final ModelResourceLocation HARPOON_CANNON_YAW = standalone("block/harpoon_cannon_yaw");
    public static final ModelResourceLocation HARPOON_CANNON_PITCH = standalone("block/harpoon_cannon_pitch");
    public static final ModelResourceLocation HARPOON = standalone("item/harpoon");
    public static final ModelResourceLocation EXPLOSIVE_HARPOON = standalone("item/explosive_harpoon");
    public static final ModelResourceLocation HANDHELD_HARPOON_EMPTY = standalone("item/handheld_harpoon_empty");
    public static final ModelResourceLocation HANDHELD_HARPOON_REGULAR = standalone("item/handheld_harpoon_regular");
    public static final ModelResourceLocation HANDHELD_HARPOON_EXPLOSIVE = standalone("item/handheld_harpoon_explosive");

    private ModPartialModels() {
    }

    private static ModelResourceLocation standalone(String path) {
        // The standalone variant marks the id as a plain model file, keeping it apart from
        // block-state and inventory model variants.
        return ModelResourceLocation.standalone(ResourceLocation.fromNamespaceAndPath("droingos_harpoons", path));
    }
}

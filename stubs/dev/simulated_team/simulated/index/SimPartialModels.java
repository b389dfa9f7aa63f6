// Stand-in for Create Simulated's SimPartialModels: the rope segment and knot models.
package dev.simulated_team.simulated.index;

import dev.engine_room.flywheel.lib.model.baked.PartialModel;
import net.minecraft.resources.ResourceLocation;

public final class SimPartialModels {
    public static final PartialModel ROPE = PartialModel.of(ResourceLocation.fromNamespaceAndPath("simulated", "block/rope"));
    public static final PartialModel ROPE_KNOT = PartialModel.of(ResourceLocation.fromNamespaceAndPath("simulated", "block/rope_knot"));

    private SimPartialModels() {
    }
}

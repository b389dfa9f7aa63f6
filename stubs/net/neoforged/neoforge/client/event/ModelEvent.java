// Stand-in for NeoForge's ModelEvent.
package net.neoforged.neoforge.client.event;

import java.util.LinkedHashSet;
import java.util.Set;
import net.minecraft.client.resources.model.ModelResourceLocation;
import net.neoforged.bus.api.Event;

public abstract class ModelEvent extends Event {
    /** Standalone models to load besides the block and item models. */
    public static class RegisterAdditional extends ModelEvent {
        public static final Set<ModelResourceLocation> REGISTERED = new LinkedHashSet<>();

        public void register(ModelResourceLocation model) {
            REGISTERED.add(model);
        }
    }
}

/*
 * Registers a single item data component, "harpoon_lifecycle", which stores HarpoonLifecycleData
 * on item stacks.
 */
package net.galbenor.harpoons.registry;

import java.util.function.Supplier;

import net.galbenor.harpoons.world.item.HarpoonLifecycleData;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.Registries;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ModDataComponents {
    public static final DeferredRegister.DataComponents DATA_COMPONENTS =
            DeferredRegister.createDataComponents(Registries.DATA_COMPONENT_TYPE, "droingos_harpoons");

    /**
     * persistent(CODEC) makes the component save and load with the stack through
     * HarpoonLifecycleData.CODEC. The field is a Supplier because the component type exists only
     * after registration has run.
     */
    public static final Supplier<DataComponentType<HarpoonLifecycleData>> HARPOON_LIFECYCLE =
            DATA_COMPONENTS.registerComponentType(
                    "harpoon_lifecycle",
                    builder -> builder.persistent(HarpoonLifecycleData.CODEC)
            );

    private ModDataComponents() {
    }

    public static void register(IEventBus modBus) {
        DATA_COMPONENTS.register(modBus);
    }
}

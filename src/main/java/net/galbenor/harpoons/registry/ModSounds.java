/*
 * Registers the mod's three sound events, each through one helper that makes a variable-range
 * sound whose id matches its registry name.
 */
package net.galbenor.harpoons.registry;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ModSounds {
    /**
     * Private, so sounds can only be added through registerVariableRange in this class.
     */
    private static final DeferredRegister<SoundEvent> SOUND_EVENTS =
            DeferredRegister.create(Registries.SOUND_EVENT, "droingos_harpoons");

    /**
     * Static fields initialize in source order, so these must stay below SOUND_EVENTS; moved above
     * it, the helper would see a null register.
     */
    public static final DeferredHolder<SoundEvent, SoundEvent> HARPOON_SHOOT = registerVariableRange("harpoon_shoot");
    public static final DeferredHolder<SoundEvent, SoundEvent> HARPOON_FATIGUE = registerVariableRange("harpoon_fatigue");
    public static final DeferredHolder<SoundEvent, SoundEvent> HARPOON_SNAP = registerVariableRange("harpoon_snap");

    private ModSounds() {
    }

    /**
     * A variable-range event has a hearing distance that scales with playback volume instead of a
     * fixed range. For example, "harpoon_shoot" becomes droingos_harpoons:harpoon_shoot, the same
     * id as the register entry.
     */
    private static DeferredHolder<SoundEvent, SoundEvent> registerVariableRange(String name) {
        ResourceLocation id = ResourceLocation.fromNamespaceAndPath("droingos_harpoons", name);
        return SOUND_EVENTS.register(name, () -> SoundEvent.createVariableRangeEvent(id));
    }

    public static void register(IEventBus modBus) {
        SOUND_EVENTS.register(modBus);
    }
}

/*
 * Registers one creative-mode tab that lists the mod's main items. The tab is built inside a
 * supplier, so the item holders it reads are resolved only after items are registered.
 */
package net.galbenor.harpoons.registry;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.CreativeModeTab;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ModCreativeTabs {
    public static final DeferredRegister<CreativeModeTab> CREATIVE_TABS =
            DeferredRegister.create(Registries.CREATIVE_MODE_TAB, "droingos_harpoons");

    public static final DeferredHolder<CreativeModeTab, CreativeModeTab> MAIN =
            CREATIVE_TABS.register("main", () -> CreativeModeTab.builder()
                    .title(Component.translatable("creativetab.droingos_harpoons.main"))
                    .icon(() -> ModItems.HARPOON_CANNON.get().getDefaultInstance())
                    .displayItems((parameters, output) -> {
                        // The order of these accept calls is the order items show in the tab. The
                        // wall cannon and the pre-loaded handheld cannon variants are not listed
                        // here.
                        output.accept(ModItems.HARPOON_CANNON.get());
                        output.accept(ModItems.HARPOON_REMOTE_LINK.get());
                        output.accept(ModItems.HARPOON.get());
                        output.accept(ModItems.ROPE_ASCENDER.get());
                        output.accept(ModItems.HANDHELD_HARPOON_CANNON.get());
                        output.accept(ModItems.EXPLOSIVE_HARPOON.get());
                    })
                    .build());

    private ModCreativeTabs() {
    }

    /**
     * Must be called on the mod bus during setup, or the tab is never created.
     */
    public static void register(IEventBus modBus) {
        CREATIVE_TABS.register(modBus);
    }
}

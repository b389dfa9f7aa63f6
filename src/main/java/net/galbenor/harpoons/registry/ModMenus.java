/*
 * Registers the menu type used by the harpoon remote link screen.
 */
package net.galbenor.harpoons.registry;

import net.galbenor.harpoons.world.menu.HarpoonRemoteLinkMenu;
import net.minecraft.core.registries.Registries;
import net.minecraft.world.inventory.MenuType;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.common.extensions.IMenuTypeExtension;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ModMenus {
    public static final DeferredRegister<MenuType<?>> MENUS =
            DeferredRegister.create(Registries.MENU, "droingos_harpoons");

    public static final DeferredHolder<MenuType<?>, MenuType<HarpoonRemoteLinkMenu>> HARPOON_REMOTE_LINK =
            MENUS.register("harpoon_remote_link", () -> IMenuTypeExtension.create(HarpoonRemoteLinkMenu::new));

    private ModMenus() {
    }

    /**
     * Must be hooked to the mod bus during setup, or opening the menu finds no registered type.
     */
    public static void register(IEventBus modBus) {
        MENUS.register(modBus);
    }
}

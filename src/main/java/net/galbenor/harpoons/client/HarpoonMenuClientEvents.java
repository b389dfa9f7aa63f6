/*
 * Binds the harpoon remote-link menu type to its client screen, so that when that menu is opened
 * the client builds a HarpoonRemoteLinkScreen for it; this is registered once on the mod bus at
 * client startup.
 */
package net.galbenor.harpoons.client;

import net.galbenor.harpoons.client.screen.HarpoonRemoteLinkScreen;
import net.galbenor.harpoons.registry.ModMenus;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;

@EventBusSubscriber(modid = "droingos_harpoons", value = Dist.CLIENT, bus = EventBusSubscriber.Bus.MOD)
public final class HarpoonMenuClientEvents {
    private HarpoonMenuClientEvents() {
    }

    @SubscribeEvent
    public static void registerScreens(RegisterMenuScreensEvent event) {
        // The factory hands the menu, player inventory and title straight through to the screen.
        event.register(
                ModMenus.HARPOON_REMOTE_LINK.get(),
                (menu, inventory, title) -> new HarpoonRemoteLinkScreen(menu, inventory, title));
    }
}

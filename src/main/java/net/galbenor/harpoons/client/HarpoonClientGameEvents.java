/*
 * Forwards client game-bus events to the harpoon aiming controller and the button raycaster.
 * Attack input that the controller consumes is cancelled without a hand swing. Use-item input is
 * cancelled only when a button press succeeds.
 */
package net.galbenor.harpoons.client;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.InputEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;

/**
 * Game-bus client hooks for harpoon cannon aiming and button presses.
 */
@EventBusSubscriber(modid = "droingos_harpoons", value = Dist.CLIENT)
public final class HarpoonClientGameEvents {
    private HarpoonClientGameEvents() {
    }

    @SubscribeEvent
    public static void onRightClickBlock(PlayerInteractEvent.RightClickBlock event) {
        HarpoonAimingController.onRightClickBlock(event);
    }

    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Post event) {
        HarpoonAimingController.onClientTick(event);
    }

    @SubscribeEvent
    public static void onInteractionKeyMappingTriggered(InputEvent.InteractionKeyMappingTriggered event) {
        // Attack input always returns here, so it never reaches the button check, whether or not
        // aiming consumed it.
        if (event.isAttack()) {
            if (HarpoonAimingController.handleAttackInput()) {
                event.setSwingHand(false);
                event.setCanceled(true);
            }
            return;
        }

        if (!event.isUseItem()) {
            return;
        }

        // A false result leaves use-item to vanilla handling.
        if (!HarpoonButtonRaycaster.tryPressButton()) {
            return;
        }

        event.setSwingHand(false);
        event.setCanceled(true);
    }
}

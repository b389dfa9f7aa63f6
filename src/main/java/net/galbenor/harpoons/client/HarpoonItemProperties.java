/*
 * Registers a client-only item property on the harpoon item whose value is 1 while a living entity
 * is actively using that exact stack and 0 otherwise, so the item's model files can switch
 * appearance while it is being held back to throw.
 */
package net.galbenor.harpoons.client;

import net.galbenor.harpoons.registry.ModItems;
import net.minecraft.client.renderer.item.ItemProperties;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;

@EventBusSubscriber(modid = "droingos_harpoons", bus = EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class HarpoonItemProperties {
    private HarpoonItemProperties() {
    }

    @SubscribeEvent
    public static void onClientSetup(FMLClientSetupEvent event) {
        // enqueueWork runs the registration on the main thread after the parallel setup phase
        // instead of on the setup worker thread.
        event.enqueueWork(() -> ItemProperties.register(
                ModItems.HARPOON.get(),
                ResourceLocation.fromNamespaceAndPath("droingos_harpoons", "throwing"),
                HarpoonItemProperties::getThrowingValue));
    }

    private static float getThrowingValue(ItemStack stack, Level level, LivingEntity shooter, int seed) {
        // Renders without a holder pass a null entity, and those always read 0.
        if (shooter == null) {
            return 0.0F;
        }
        // The stack is compared by reference, so only the instance being used reads 1, and a
        // second harpoon in the other hand stays 0.
        return shooter.isUsingItem() && shooter.getUseItem() == stack ? 1.0F : 0.0F;
    }
}

/*
 * Registers client rendering pieces during mod-bus startup: the standalone models listed in
 * ModPartialModels, which would otherwise not be baked because no block state or item model refers
 * to them, and the renderers for three block entities and the harpoon projectile entity. The
 * annotation restricts it to the client dist.
 */
package net.galbenor.harpoons.client;

import net.galbenor.harpoons.client.renderer.HandheldHarpoonCannonRenderer;
import net.galbenor.harpoons.client.renderer.HarpoonAnchorRenderer;
import net.galbenor.harpoons.client.renderer.HarpoonCannonRenderer;
import net.galbenor.harpoons.client.renderer.HarpoonProjectileRenderer;
import net.galbenor.harpoons.registry.ModBlockEntities;
import net.galbenor.harpoons.registry.ModEntityTypes;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.ModelEvent;

@EventBusSubscriber(modid = "droingos_harpoons", bus = EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class HarpoonsClientEvents {
    private HarpoonsClientEvents() {
    }

    @SubscribeEvent
    public static void registerAdditionalModels(ModelEvent.RegisterAdditional event) {
        // Each id here must match a constant in ModPartialModels. If one is left out,
        // ModelManager.getModel hands renderers such as HandheldHarpoonCannonRenderer the missing
        // model, so a new constant there needs a matching line here.
        event.register(ModPartialModels.HARPOON_CANNON_BASE);
        event.register(ModPartialModels.HARPOON_CANNON_FIRE_BUTTON);
        event.register(ModPartialModels.HARPOON_CANNON_RELEASE_BUTTON);
        event.register(ModPartialModels.HARPOON_CANNON_YAW);
        event.register(ModPartialModels.HARPOON_CANNON_PITCH);
        event.register(ModPartialModels.HARPOON);
        event.register(ModPartialModels.EXPLOSIVE_HARPOON);
        event.register(ModPartialModels.HANDHELD_HARPOON_EMPTY);
        event.register(ModPartialModels.HANDHELD_HARPOON_REGULAR);
        event.register(ModPartialModels.HANDHELD_HARPOON_EXPLOSIVE);
    }

    @SubscribeEvent
    public static void registerRenderers(EntityRenderersEvent.RegisterRenderers event) {
        // Each renderer constructor takes the provider context, so the constructor reference fits
        // the factory the event expects.
        event.registerBlockEntityRenderer(
                ModBlockEntities.HARPOON_CANNON.get(),
                HarpoonCannonRenderer::new);
        event.registerBlockEntityRenderer(
                ModBlockEntities.HARPOON_ANCHOR.get(),
                HarpoonAnchorRenderer::new);
        event.registerBlockEntityRenderer(
                ModBlockEntities.HANDHELD_HARPOON_CANNON.get(),
                HandheldHarpoonCannonRenderer::new);
        // The projectile is an ordinary entity, so it goes through the entity renderer registry
        // rather than the block entity one.
        event.registerEntityRenderer(ModEntityTypes.HARPOON_PROJECTILE.get(), HarpoonProjectileRenderer::new);
    }
}

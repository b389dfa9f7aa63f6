/*
 * Registers the harpoon projectile entity type, tuned for a small, fast projectile whose motion
 * clients track closely.
 */
package net.galbenor.harpoons.registry;

import net.galbenor.harpoons.world.entity.HarpoonProjectileEntity;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ModEntityTypes {
    public static final DeferredRegister<EntityType<?>> ENTITY_TYPES =
            DeferredRegister.create(Registries.ENTITY_TYPE, "droingos_harpoons");

    public static final DeferredHolder<EntityType<?>, EntityType<HarpoonProjectileEntity>> HARPOON_PROJECTILE =
            ENTITY_TYPES.register(
                    "harpoon_projectile",
                    () -> EntityType.Builder.of(HarpoonProjectileEntity::new, MobCategory.MISC)
                            .sized(0.35F, 0.35F)
                            .clientTrackingRange(16)
                            .updateInterval(1)
                            .setShouldReceiveVelocityUpdates(true)
                            .build(ResourceLocation.fromNamespaceAndPath("droingos_harpoons", "harpoon_projectile").toString())
            );

    private ModEntityTypes() {
    }

    public static void register(IEventBus modBus) {
        ENTITY_TYPES.register(modBus);
    }
}

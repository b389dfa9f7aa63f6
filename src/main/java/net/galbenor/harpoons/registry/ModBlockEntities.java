/*
 * Registers the mod's block-entity types under the "droingos_harpoons" namespace, binding each
 * constructor to the blocks that may host it. Each type is built inside a supplier, so the
 * ModBlocks lookups run only when the registry fires, after blocks exist. Nothing here resolves
 * until register(modBus) is called during mod setup.
 */
package net.galbenor.harpoons.registry;

import net.galbenor.harpoons.world.blockentity.HandheldHarpoonCannonBlockEntity;
import net.galbenor.harpoons.world.blockentity.HarpoonAnchorBlockEntity;
import net.galbenor.harpoons.world.blockentity.HarpoonCannonBlockEntity;
import net.galbenor.harpoons.world.blockentity.HarpoonRemoteLinkBlockEntity;
import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ModBlockEntities {
    /**
     * Every holder below is registered through this one deferred register, so a single bus hookup
     * in register covers all four types.
     */
    public static final DeferredRegister<BlockEntityType<?>> BLOCK_ENTITIES =
            DeferredRegister.create(Registries.BLOCK_ENTITY_TYPE, "droingos_harpoons");

    /**
     * The cannon entity is shared by the floor, wall and ceiling cannon blocks, so all three
     * placements run the same HarpoonCannonBlockEntity logic; only the listed blocks count as
     * valid hosts for this type. Passing null to build means no data-fixer type is attached.
     */
    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<HarpoonCannonBlockEntity>> HARPOON_CANNON =
            BLOCK_ENTITIES.register(
                    "harpoon_cannon",
                    () -> BlockEntityType.Builder.of(
                            HarpoonCannonBlockEntity::new,
                            ModBlocks.HARPOON_CANNON.get(),
                            ModBlocks.WALL_HARPOON_CANNON.get(),
                            ModBlocks.CEILING_HARPOON_CANNON.get()
                    ).build(null)
            );

    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<HarpoonRemoteLinkBlockEntity>> HARPOON_REMOTE_LINK =
            BLOCK_ENTITIES.register(
                    "harpoon_remote_link",
                    () -> BlockEntityType.Builder.of(
                            HarpoonRemoteLinkBlockEntity::new,
                            ModBlocks.HARPOON_REMOTE_LINK.get()
                    ).build(null)
            );

    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<HandheldHarpoonCannonBlockEntity>> HANDHELD_HARPOON_CANNON =
            BLOCK_ENTITIES.register(
                    "handheld_harpoon_cannon",
                    () -> BlockEntityType.Builder.of(
                            HandheldHarpoonCannonBlockEntity::new,
                            ModBlocks.HANDHELD_HARPOON_CANNON.get()
                    ).build(null)
            );

    public static final DeferredHolder<BlockEntityType<?>, BlockEntityType<HarpoonAnchorBlockEntity>> HARPOON_ANCHOR =
            BLOCK_ENTITIES.register(
                    "harpoon_anchor",
                    () -> BlockEntityType.Builder.of(
                            HarpoonAnchorBlockEntity::new,
                            ModBlocks.HARPOON_ANCHOR.get()
                    ).build(null)
            );

    /**
     * Holds only static registry fields, so it is never instantiated.
     */
    private ModBlockEntities() {
    }

    /**
     * Attaches the deferred register to the mod event bus; until then the holders stay empty and
     * any get() on them fails.
     */
    public static void register(IEventBus modBus) {
        BLOCK_ENTITIES.register(modBus);
    }
}

/*
 * Declares the mod's six blocks in one deferred block register under the droingos_harpoons
 * namespace. Each holder stays unbound until register attaches that register to the mod event bus
 * and the registry event builds the blocks from their suppliers. All six use the same noOcclusion
 * properties and differ only in their block class.
 */
package net.galbenor.harpoons.registry;

import net.galbenor.harpoons.world.block.CeilingHarpoonCannonBlock;
import net.galbenor.harpoons.world.block.HandheldHarpoonCannonBlock;
import net.galbenor.harpoons.world.block.HarpoonAnchorBlock;
import net.galbenor.harpoons.world.block.HarpoonCannonBlock;
import net.galbenor.harpoons.world.block.HarpoonRemoteLinkBlock;
import net.galbenor.harpoons.world.block.WallHarpoonCannonBlock;
import net.minecraft.core.registries.Registries;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ModBlocks {
    /**
     * Ids join this namespace with each name, so the first entry becomes
     * droingos_harpoons:harpoon_cannon.
     */
    public static final DeferredRegister<Block> BLOCKS =
            DeferredRegister.create(Registries.BLOCK, "droingos_harpoons");

    /**
     * The supplier defers construction to registration time, so calling get() on any holder before
     * that event has fired throws instead of returning a block. noOcclusion stops these blocks
     * from culling the faces of neighbouring blocks.
     */
    public static final DeferredHolder<Block, HarpoonCannonBlock> HARPOON_CANNON =
            BLOCKS.register("harpoon_cannon", () -> new HarpoonCannonBlock(BlockBehaviour.Properties.of().noOcclusion()));

    public static final DeferredHolder<Block, WallHarpoonCannonBlock> WALL_HARPOON_CANNON =
            BLOCKS.register("wall_harpoon_cannon", () -> new WallHarpoonCannonBlock(BlockBehaviour.Properties.of().noOcclusion()));

    public static final DeferredHolder<Block, CeilingHarpoonCannonBlock> CEILING_HARPOON_CANNON =
            BLOCKS.register("ceiling_harpoon_cannon", () -> new CeilingHarpoonCannonBlock(BlockBehaviour.Properties.of().noOcclusion()));

    public static final DeferredHolder<Block, HarpoonRemoteLinkBlock> HARPOON_REMOTE_LINK =
            BLOCKS.register("harpoon_remote_link", () -> new HarpoonRemoteLinkBlock(BlockBehaviour.Properties.of().noOcclusion()));

    public static final DeferredHolder<Block, HandheldHarpoonCannonBlock> HANDHELD_HARPOON_CANNON =
            BLOCKS.register("handheld_harpoon_cannon", () -> new HandheldHarpoonCannonBlock(BlockBehaviour.Properties.of().noOcclusion()));

    public static final DeferredHolder<Block, HarpoonAnchorBlock> HARPOON_ANCHOR =
            BLOCKS.register("harpoon_anchor", () -> new HarpoonAnchorBlock(BlockBehaviour.Properties.of().noOcclusion()));

    private ModBlocks() {
    }

    /**
     * Must run once, during mod construction, with the mod's own event bus. A second call throws,
     * and without any call no holder here is ever bound.
     */
    public static void register(IEventBus modBus) {
        BLOCKS.register(modBus);
    }
}

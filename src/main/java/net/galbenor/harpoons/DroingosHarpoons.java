/*
 * Mod entry point that NeoForge builds with the mod event bus and container. It registers the
 * server config first, then passes the bus to each registry helper so their registrations and
 * network setup run on that bus.
 */
package net.galbenor.harpoons;

import net.galbenor.harpoons.config.HarpoonsServerConfig;
import net.galbenor.harpoons.network.ModNetworking;
import net.galbenor.harpoons.registry.ModBlockEntities;
import net.galbenor.harpoons.registry.ModBlocks;
import net.galbenor.harpoons.registry.ModCreativeTabs;
import net.galbenor.harpoons.registry.ModDataComponents;
import net.galbenor.harpoons.registry.ModEntityTypes;
import net.galbenor.harpoons.registry.ModItems;
import net.galbenor.harpoons.registry.ModMenus;
import net.galbenor.harpoons.registry.ModSounds;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;

@Mod(DroingosHarpoons.MOD_ID)
public final class DroingosHarpoons {
	public static final String MOD_ID = "droingos_harpoons";

	public DroingosHarpoons(IEventBus modBus, final ModContainer modContainer) {
		// A SERVER-type config belongs to each world or server; the third argument sets the TOML
		// file name that is read on disk.
		modContainer.registerConfig(ModConfig.Type.SERVER, HarpoonsServerConfig.SPEC, "droingos-harpoons-server.toml");

		// Blocks are registered before items, entities and block entities, so keep this order when
		// adding helpers.
		ModBlocks.register(modBus);
		ModDataComponents.register(modBus);
		ModItems.register(modBus);
		ModEntityTypes.register(modBus);
		ModBlockEntities.register(modBus);
		ModMenus.register(modBus);
		ModSounds.register(modBus);
		ModCreativeTabs.register(modBus);
		ModNetworking.register(modBus);
	}
}

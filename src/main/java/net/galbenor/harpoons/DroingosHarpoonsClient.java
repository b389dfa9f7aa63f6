/*
 * Client-only entry point that adds a config screen for the mod in the mod list.
 */
package net.galbenor.harpoons;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.client.gui.ConfigurationScreen;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;

@Mod(value = DroingosHarpoons.MOD_ID, dist = Dist.CLIENT)
public final class DroingosHarpoonsClient {
	public DroingosHarpoonsClient(final ModContainer container) {
		// The cast makes the constructor reference fit the factory interface that NeoForge looks
		// up.
		container.registerExtensionPoint(
			IConfigScreenFactory.class,
			(IConfigScreenFactory) ConfigurationScreen::new);
	}
}

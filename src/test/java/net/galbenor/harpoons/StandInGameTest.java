/*
 * Checks the mod's startup, registrations and persistence. One test starts Main in a child JVM
 * with this JVM's launcher, arguments and classpath, sends "creativetab" on stdin, and checks the
 * exit code, the loader's per-registry counts and the absence of error words. The other tests run
 * in-process: they look up each registered id and the client registries filled by event
 * subscribers, and check that the client mixins were merged, the creative tab's order, config
 * range fallback, and that reload keeps a cannon's block data.
 */
package net.galbenor.harpoons;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.simibubi.create.content.equipment.armor.BacktankUtil;
import dev.simulated_team.simulated.content.blocks.rope.strand.client.ZiplineClientManager;
import java.lang.management.ManagementFactory;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import net.galbenor.harpoons.client.AscenderClientController;
import net.galbenor.harpoons.config.HarpoonsServerConfig;
import net.galbenor.harpoons.registry.ModBlockEntities;
import net.galbenor.harpoons.registry.ModEntityTypes;
import net.galbenor.harpoons.registry.ModItems;
import net.galbenor.harpoons.registry.ModMenus;
import net.galbenor.harpoons.world.blockentity.MountedCannonTest;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.main.Main;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.renderer.item.ItemProperties;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.ModelEvent;
import net.neoforged.neoforge.common.NeoForge;
import org.junit.jupiter.api.Test;

/** Jobs 1, 2, 26 and 27: the mod loads as NeoForge loads it, its tab, its settings file and saving. */
class StandInGameTest {
    private static final String MOD = "droingos_harpoons:";

    @Test
    void consoleStartsTheModWithoutErrors() throws Exception {
        // This JVM's input arguments are passed on, so any agent and system properties given to
        // the test process also apply to the child.
        List<String> command = new ArrayList<>(List.of(Path.of(System.getProperty("java.home"), "bin", "java").toString()));
        command.addAll(ManagementFactory.getRuntimeMXBean().getInputArguments());
        command.addAll(List.of("-cp", System.getProperty("java.class.path"), Main.class.getName()));
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        process.getOutputStream().write("creativetab\n".getBytes(StandardCharsets.UTF_8));
        // Closing stdin ends the console input after the one command. The exit code of 0 checked
        // below means the child returned normally on its own.
        process.getOutputStream().close();
        // All output is read before waitFor, so a full pipe cannot stall the child before it
        // exits.
        String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);

        assertEquals(0, process.waitFor());
        // Every registry kind's count must match exactly, so adding or removing a registration
        // changes this line.
        assertTrue(output.contains("[loader] loaded droingos_harpoons: block 6 data_component_type 1 item 9 entity_type 1"
                + " block_entity_type 4 menu 1 sound_event 3 creative_mode_tab 1 payload 5"), output);
        // "error" is matched in any case, while "Exception" is matched case-sensitively.
        assertFalse(output.toLowerCase().contains("error") || output.contains("Exception"), output);
    }

    @Test
    void everyRegisteredIdAndClientHookIsInPlace() throws Exception {
        Console.newWorld();
        assertIds(BuiltInRegistries.BLOCK, "harpoon_cannon", "wall_harpoon_cannon", "ceiling_harpoon_cannon",
                "harpoon_remote_link", "handheld_harpoon_cannon", "harpoon_anchor");
        assertIds(BuiltInRegistries.ITEM, "harpoon_cannon", "wall_harpoon_cannon", "harpoon_remote_link", "handheld_harpoon_cannon",
                "handheld_harpoon_cannon_regular", "handheld_harpoon_cannon_explosive", "rope_ascender", "harpoon", "explosive_harpoon");
        assertIds(BuiltInRegistries.BLOCK_ENTITY_TYPE, "harpoon_cannon", "harpoon_remote_link", "handheld_harpoon_cannon", "harpoon_anchor");
        assertIds(BuiltInRegistries.ENTITY_TYPE, "harpoon_projectile");
        assertIds(BuiltInRegistries.MENU, "harpoon_remote_link");
        assertIds(BuiltInRegistries.SOUND_EVENT, "harpoon_shoot", "harpoon_fatigue", "harpoon_snap");
        assertIds(BuiltInRegistries.DATA_COMPONENT_TYPE, "harpoon_lifecycle");
        assertIds(BuiltInRegistries.CREATIVE_MODE_TAB, "main");

        // Mod-bus subscribers filled the client registries.
        assertEquals(10, ModelEvent.RegisterAdditional.REGISTERED.size());
        assertNotNull(EntityRenderersEvent.RegisterRenderers.BLOCK_ENTITY_RENDERERS.get(ModBlockEntities.HARPOON_CANNON.get()));
        assertNotNull(EntityRenderersEvent.RegisterRenderers.ENTITY_RENDERERS.get(ModEntityTypes.HARPOON_PROJECTILE.get()));
        assertNotNull(MenuScreens.SCREENS.get(ModMenus.HARPOON_REMOTE_LINK.get()));
        assertNotNull(ItemProperties.getProperty(ModItems.HARPOON.get(), ResourceLocation.parse(MOD + "throwing")));

        // A game-bus subscriber hears the client tick: the ascender reads the worn backtank's pressure.
        ItemStack backtank = new ItemStack(BuiltInRegistries.ITEM.get(ResourceLocation.parse("create:copper_backtank")));
        backtank.set(BacktankUtil.AIR, 450);
        net.minecraft.client.Minecraft.getInstance().player.setItemSlot(EquipmentSlot.CHEST, backtank);
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
        // 450 air reads as a ratio of 0.5, the same 450/900 the RenderingTest needle check relies
        // on. Posting one client tick is enough to update it.
        assertEquals(0.5F, AscenderClientController.getPressureRatio(), 1.0E-6F);

        // The agent merged each client mixin into its target.
        assertTrue(hasMergedHandler(HumanoidModel.class));
        assertTrue(hasMergedHandler(ZiplineClientManager.class));
        assertTrue(hasMergedHandler(net.minecraft.world.entity.Entity.class));
    }

    /**
     * Fails with the full id as the message for the first path whose lookup returns null.
     */
    private static void assertIds(Registry<?> registry, String... paths) {
        for (String path : paths) {
            assertNotNull(registry.get(ResourceLocation.parse(MOD + path)), MOD + path);
        }
    }

    /**
     * A target counts as patched when any of its declared method names contains
     * "droingosHarpoons$".
     */
    private static boolean hasMergedHandler(Class<?> target) {
        return Arrays.stream(target.getDeclaredMethods()).map(Method::getName).anyMatch(name -> name.contains("droingosHarpoons$"));
    }

    @Test
    void creativeTabListsItsSixItemsInOrder() throws Exception {
        Console.newWorld();
        // The comparison is exact, so both the order and the two-space indent of the items matter.
        // The last line also ends with a newline.
        assertEquals(String.join("\n", "[creativetab] Droingo's Harpoons",
                "[creativetab]   droingos_harpoons:harpoon_cannon",
                "[creativetab]   droingos_harpoons:harpoon_remote_link",
                "[creativetab]   droingos_harpoons:harpoon",
                "[creativetab]   droingos_harpoons:rope_ascender",
                "[creativetab]   droingos_harpoons:handheld_harpoon_cannon",
                "[creativetab]   droingos_harpoons:explosive_harpoon") + "\n", Console.run("creativetab"));
    }

    @Test
    void serverConfigFileSetsValuesAndOutOfRangeFallsBack() throws Exception {
        Console.newWorld();
        // Each config call writes the file and reloads configs. 4.0 is accepted, but 99.0 is out
        // of range and the value falls back to 2.25.
        Console.config("[harpoons]\nmountedCannonPower = 4.0\n");
        assertEquals(4.0D, HarpoonsServerConfig.MOUNTED_CANNON_POWER.get());
        Console.config("[harpoons]\nmountedCannonPower = 99.0\n");
        assertEquals(2.25D, HarpoonsServerConfig.MOUNTED_CANNON_POWER.get());
    }

    @Test
    void reloadKeepsALoadedCannonsData() throws Exception {
        Console.newWorld();
        // Two regular harpoons and then an explosive one are used on the cannon before its data is
        // captured.
        Console.run("setblock 0 1 0 droingos_harpoons:harpoon_cannon[facing=north]",
                "give droingos_harpoons:harpoon 2", "use 0 1 0 up", "give droingos_harpoons:explosive_harpoon", "use 0 1 0 up");
        String before = Console.run("data block 0 1 0");

        Console.run("reload");

        assertTrue(before.contains("harpoon_lifecycle:{successful_hooks:0,fatigue_threshold:"), before);
        assertTrue(before.contains("Slot:2b,Stack:{id:\"droingos_harpoons:explosive_harpoon\""), before);
        // The data printed after reload must match the earlier output exactly, not just contain
        // the same parts.
        assertEquals(before, Console.run("data block 0 1 0"));

        // A harpoon recalled in flight is no longer in the level, so a reload does not bring it back.
        Console.run(MountedCannonTest.FIRE_BUTTON, "use", "tick", "use", "reload", "tick 20");
        assertEquals(1, Console.run("data entity").lines().count());
    }
}

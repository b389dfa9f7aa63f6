// Stand-in for FML's mod loading: constructs the @Mod classes, registers @EventBusSubscriber classes, posts the
// registry and setup events, reads server configs and the language files, as NeoForge does for a client.
package net.neoforged.fml;

import com.simibubi.create.AllBlocks;
import com.simibubi.create.AllItems;
import com.simibubi.create.content.equipment.armor.BacktankUtil;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.event.lifecycle.FMLClientSetupEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.ModelEvent;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;
import net.neoforged.neoforge.client.extensions.common.IClientItemExtensions;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;
import net.neoforged.neoforge.registries.RegisterEvent;

public final class ModLoader {
    private static final Pattern LANG_ENTRY = Pattern.compile("\"((?:[^\"\\\\]|\\\\.)*)\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\"");
    private static final List<ModContainer> CONTAINERS = new ArrayList<>();

    private ModLoader() {
    }

    /** Loads every mod on the classpath once. */
    public static synchronized void load() throws Exception {
        if (!CONTAINERS.isEmpty()) {
            return;
        }
        registerGameContent();
        IEventBus modBus = BusBuilder.builder().build();
        List<Class<?>> modClasses = new ArrayList<>();
        for (URL descriptor : java.util.Collections.list(ClassLoader.getSystemResources("META-INF/neoforge.mods.toml"))) {
            modClasses.addAll(scanClasses(descriptor));
        }
        for (Class<?> type : modClasses) {
            Mod mod = type.getAnnotation(Mod.class);
            if (mod != null && List.of(mod.dist()).contains(Dist.CLIENT)) {
                ModContainer container = CONTAINERS.stream().filter(existing -> existing.getModId().equals(mod.value()))
                        .findFirst().orElseGet(() -> {
                            ModContainer created = new ModContainer(mod.value());
                            CONTAINERS.add(created);
                            return created;
                        });
                construct(type, container, modBus);
            }
        }
        for (Class<?> type : modClasses) {
            EventBusSubscriber subscriber = type.getAnnotation(EventBusSubscriber.class);
            if (subscriber != null && List.of(subscriber.value()).contains(Dist.CLIENT)) {
                (subscriber.bus() == EventBusSubscriber.Bus.MOD ? modBus : NeoForge.EVENT_BUS).register(type);
            }
        }
        for (Registry<?> registry : BuiltInRegistries.REGISTRIES) {
            modBus.post(new RegisterEvent(registry.key()));
        }
        modBus.post(new RegisterPayloadHandlersEvent());
        for (Item item : BuiltInRegistries.ITEM.entries().values()) {
            item.initializeClient(extensions -> IClientItemExtensions.BY_ITEM.put(item, extensions));
        }
        modBus.post(new FMLClientSetupEvent()).runQueuedWork();
        modBus.post(new ModelEvent.RegisterAdditional());
        modBus.post(new EntityRenderersEvent.RegisterRenderers());
        modBus.post(new RegisterMenuScreensEvent());
        loadConfigs();
        for (ModContainer container : CONTAINERS) {
            loadLanguage(container.getModId());
            StringBuilder summary = new StringBuilder("[loader] loaded " + container.getModId() + ":");
            for (Registry<?> registry : BuiltInRegistries.REGISTRIES) {
                long count = registry.entries().keySet().stream().filter(id -> id.getNamespace().equals(container.getModId())).count();
                summary.append(' ').append(registry.key().location().getPath()).append(' ').append(count);
            }
            System.out.println(summary.append(" payload ").append(PayloadRegistrar.SERVERBOUND.size()));
        }
    }

    /** Minecraft's and Create's own blocks and items that the console and the mod name. */
    private static void registerGameContent() {
        BuiltInRegistries.BLOCK.register(ResourceLocation.withDefaultNamespace("air"), Blocks.AIR);
        BuiltInRegistries.BLOCK.register(ResourceLocation.withDefaultNamespace("stone"), Blocks.STONE);
        BuiltInRegistries.BLOCK.register(ResourceLocation.withDefaultNamespace("redstone_block"), Blocks.REDSTONE_BLOCK);
        BuiltInRegistries.BLOCK.register(ResourceLocation.fromNamespaceAndPath("create", "rope"), AllBlocks.ROPE.get());
        BuiltInRegistries.ITEM.register(ResourceLocation.withDefaultNamespace("air"), Items.AIR);
        BuiltInRegistries.ITEM.register(ResourceLocation.withDefaultNamespace("red_dye"), Items.RED_DYE);
        BuiltInRegistries.ITEM.register(ResourceLocation.withDefaultNamespace("blue_dye"), Items.BLUE_DYE);
        BuiltInRegistries.ITEM.register(ResourceLocation.fromNamespaceAndPath("create", "copper_backtank"), AllItems.COPPER_BACKTANK.get());
        BuiltInRegistries.ITEM.register(ResourceLocation.fromNamespaceAndPath("create", "wrench"), AllItems.WRENCH.get());
        BuiltInRegistries.DATA_COMPONENT_TYPE.register(ResourceLocation.fromNamespaceAndPath("create", "backtank_air"), BacktankUtil.AIR);
        BuiltInRegistries.ENTITY_TYPE.register(ResourceLocation.withDefaultNamespace("player"), Player.TYPE);
        BuiltInRegistries.ENTITY_TYPE.register(ResourceLocation.withDefaultNamespace("item"), ItemEntity.TYPE);
    }

    /** The classes beside a mods.toml, skipping mixin classes, which must not be loaded directly. */
    private static List<Class<?>> scanClasses(URL descriptor) throws IOException, ClassNotFoundException {
        URI uri = URI.create(descriptor.toString().replaceFirst("META-INF/neoforge\\.mods\\.toml$", ""));
        Path root = uri.getScheme().equals("jar")
                ? FileSystems.newFileSystem(URI.create(uri.toString().replaceFirst("!/$", "")), Map.of()).getPath("/")
                : Path.of(uri);
        List<String> names;
        try (Stream<Path> files = Files.walk(root)) {
            names = files.map(path -> root.relativize(path).toString().replace('\\', '/'))
                    .filter(name -> name.endsWith(".class") && !name.contains("/mixin/") && !name.contains("module-info"))
                    .map(name -> name.substring(0, name.length() - 6).replace('/', '.')).sorted().toList();
        }
        List<Class<?>> classes = new ArrayList<>();
        for (String name : names) {
            classes.add(Class.forName(name, false, ClassLoader.getSystemClassLoader()));
        }
        return classes;
    }

    private static void construct(Class<?> type, ModContainer container, IEventBus modBus) throws Exception {
        Constructor<?> constructor = type.getConstructors()[0];
        Object[] arguments = new Object[constructor.getParameterCount()];
        for (int index = 0; index < arguments.length; index++) {
            Class<?> parameter = constructor.getParameterTypes()[index];
            arguments[index] = parameter == IEventBus.class ? modBus : parameter == ModContainer.class ? container : Dist.CLIENT;
        }
        constructor.newInstance(arguments);
    }

    /** Reads each server config from serverconfig/ in the working directory; defaults where there is no file. */
    public static void loadConfigs() throws IOException {
        for (ModContainer container : CONTAINERS) {
            for (ModConfig config : container.getConfigs()) {
                if (config.type() == ModConfig.Type.SERVER) {
                    config.spec().load(Path.of("serverconfig", config.fileName()));
                }
            }
        }
    }

    private static void loadLanguage(String modId) throws IOException {
        try (InputStream in = ClassLoader.getSystemResourceAsStream("assets/" + modId + "/lang/en_us.json")) {
            if (in == null) {
                return;
            }
            // Takes key and value pairs by pattern instead of parsing JSON, and unescapes only \"
            // and \\, so other escapes such as \n stay as written, unlike Minecraft's language
            // loading.
            Matcher matcher = LANG_ENTRY.matcher(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            while (matcher.find()) {
                Component.LANGUAGE.put(matcher.group(1), matcher.group(2).replace("\\\"", "\"").replace("\\\\", "\\"));
            }
        }
    }
}

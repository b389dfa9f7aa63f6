// Stand-in for Minecraft's Minecraft: the client's player, level, screen, options and render helpers.
package net.minecraft.client;

import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.RenderBuffers;
import net.minecraft.client.renderer.block.BlockRenderDispatcher;
import net.minecraft.client.resources.model.ModelManager;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.inventory.MenuType;

public class Minecraft {
    private static Minecraft instance;

    public final Options options = new Options();
    public LocalPlayer player;
    public ClientLevel level;
    public Screen screen;
    private final MinecraftServer server;
    private final ModelManager modelManager = new ModelManager();
    private final BlockRenderDispatcher blockRenderer = new BlockRenderDispatcher();
    private final RenderBuffers renderBuffers = new RenderBuffers();

    public Minecraft(MinecraftServer server) {
        this.server = server;
        instance = this;
    }

    public static Minecraft getInstance() {
        return instance;
    }

    public MinecraftServer getSingleplayerServer() {
        return server;
    }

    public ModelManager getModelManager() {
        return modelManager;
    }

    public BlockRenderDispatcher getBlockRenderer() {
        return blockRenderer;
    }

    public RenderBuffers renderBuffers() {
        return renderBuffers;
    }

    public void setScreen(Screen screen) {
        this.screen = screen;
        if (screen != null) {
            // Always 427 by 240 here. Minecraft sizes screens from the GUI-scaled window and,
            // given null with no level loaded, opens the title screen instead.
            screen.init(427, 240);
        }
    }

    /** The client end of opening a menu: the client menu from the buffer, then its screen. */
    public void openMenu(MenuType<?> type, int containerId, RegistryFriendlyByteBuf buffer, Component title) {
        player.containerMenu = type.create(containerId, player.getInventory(), buffer);
        setScreen(MenuScreens.create(player.containerMenu, player.getInventory(), title));
    }
}

// Stand-in for Minecraft's LocalPlayer: the client side of the one player.
package net.minecraft.client.player;

import net.minecraft.client.multiplayer.ClientLevel;

public class LocalPlayer extends net.minecraft.world.entity.player.Player {
    public LocalPlayer(ClientLevel level) {
        super(level);
    }
}

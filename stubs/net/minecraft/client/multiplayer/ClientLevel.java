// Stand-in for Minecraft's ClientLevel: the client's copy of the blocks; lists the server's entities for rendering.
package net.minecraft.client.multiplayer;

import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class ClientLevel extends Level {
    private final Level server;

    public ClientLevel(Level server) {
        super(true);
        this.server = server;
    }

    /**
     * Shares the server's entity list, while Minecraft's client level keeps its own copy, fed by
     * packets.
     */
    @Override
    public List<? extends Entity> getEntities() {
        return server.getEntities();
    }

    public Iterable<? extends Entity> entitiesForRendering() {
        return List.copyOf(server.getEntities());
    }

    @Override
    public void playSound(Player except, double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch) {
        if (except != null && except == Minecraft.getInstance().player) {
            printSound(sound, x, y, z);
        }
    }
}

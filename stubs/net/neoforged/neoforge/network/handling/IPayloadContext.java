// Stand-in for NeoForge's IPayloadContext: the receiving player; queued work runs at once.
package net.neoforged.neoforge.network.handling;

import net.minecraft.world.entity.player.Player;

public interface IPayloadContext {
    Player player();

    /**
     * This runs the work at once on the calling thread; NeoForge schedules it on the main thread
     * and returns a future.
     */
    default void enqueueWork(Runnable work) {
        work.run();
    }
}

// Stand-in for Create Simulated's ClientLevelRopeManager: mirrors the server's strands to the client.
package dev.simulated_team.simulated.content.blocks.rope.strand.client;

import dev.simulated_team.simulated.content.blocks.rope.strand.server.ServerLevelRopeManager;
import dev.simulated_team.simulated.content.blocks.rope.strand.server.ServerRopeStrand;
import java.util.Collection;
import java.util.UUID;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import org.joml.Vector3d;

public class ClientLevelRopeManager {
    private static final ClientLevelRopeManager INSTANCE = new ClientLevelRopeManager();

    public static ClientLevelRopeManager getOrCreate(ClientLevel level) {
        return INSTANCE;
    }

    private static ServerLevelRopeManager server() {
        return ServerLevelRopeManager.getOrCreate(Minecraft.getInstance().getSingleplayerServer().overworld());
    }

    public Collection<UUID> getStrandIds() {
        return server().getStrands().keySet();
    }

    public ClientRopeStrand getStrand(UUID id) {
        ServerRopeStrand strand = server().getStrand(id);
        return strand == null ? null : new ClientRopeStrand(id,
                strand.getPoints().stream().map(point -> new ClientRopePoint(new Vector3d(point))).toList());
    }
}

// Stand-in for Create Simulated's ServerLevelRopeManager: the strands of a server level.
package dev.simulated_team.simulated.content.blocks.rope.strand.server;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;
import net.minecraft.server.level.ServerLevel;

public class ServerLevelRopeManager {
    private static final Map<ServerLevel, ServerLevelRopeManager> MANAGERS = new WeakHashMap<>();
    private final Map<UUID, ServerRopeStrand> strands = new LinkedHashMap<>();

    public static ServerLevelRopeManager getOrCreate(ServerLevel level) {
        return MANAGERS.computeIfAbsent(level, key -> new ServerLevelRopeManager());
    }

    public Map<UUID, ServerRopeStrand> getStrands() {
        return strands;
    }

    public void addStrand(ServerRopeStrand strand) {
        strands.put(strand.getUUID(), strand);
    }

    public ServerRopeStrand getStrand(UUID id) {
        return strands.get(id);
    }

    public ServerRopeStrand removeStrand(UUID id) {
        return strands.remove(id);
    }
}

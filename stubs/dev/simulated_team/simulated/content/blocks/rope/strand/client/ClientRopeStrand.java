// Stand-in for Create Simulated's ClientRopeStrand: the client's copy of a strand's points.
package dev.simulated_team.simulated.content.blocks.rope.strand.client;

import java.util.List;
import java.util.UUID;

public record ClientRopeStrand(UUID getUUID, List<ClientRopePoint> getPoints) {
}

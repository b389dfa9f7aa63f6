// Stand-in for Create Simulated's RopeAttachmentPoint: the two ends of a strand.
package dev.simulated_team.simulated.content.blocks.rope.strand.server;

public enum RopeAttachmentPoint {
    START, END
}

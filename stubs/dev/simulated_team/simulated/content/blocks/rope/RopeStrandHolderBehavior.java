// Stand-in for Create Simulated's RopeStrandHolderBehavior: the end of a rope strand; the holder that makes a strand owns it.
package dev.simulated_team.simulated.content.blocks.rope;

import com.simibubi.create.foundation.blockEntity.SmartBlockEntity;
import com.simibubi.create.foundation.blockEntity.behaviour.BehaviourType;
import com.simibubi.create.foundation.blockEntity.behaviour.BlockEntityBehaviour;
import dev.ryanhcode.sable.sublevel.SubLevelPhysicsSystem;
import dev.simulated_team.simulated.content.blocks.rope.strand.client.ClientLevelRopeManager;
import dev.simulated_team.simulated.content.blocks.rope.strand.client.ClientRopeStrand;
import dev.simulated_team.simulated.content.blocks.rope.strand.server.RopeAttachmentPoint;
import dev.simulated_team.simulated.content.blocks.rope.strand.server.ServerLevelRopeManager;
import dev.simulated_team.simulated.content.blocks.rope.strand.server.ServerRopeStrand;
import java.util.UUID;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.phys.Vec3;

public class RopeStrandHolderBehavior extends BlockEntityBehaviour {
    public static final BehaviourType<RopeStrandHolderBehavior> TYPE = new BehaviourType<>();
    private static final SubLevelPhysicsSystem PHYSICS = new SubLevelPhysicsSystem();

    private UUID ownedStrand;
    private UUID attachedStrand;

    public RopeStrandHolderBehavior(SmartBlockEntity blockEntity) {
        super(blockEntity);
    }

    @Override
    public BehaviourType<?> getType() {
        return TYPE;
    }

    public boolean ownsRope() {
        return ownedStrand != null;
    }

    public boolean isAttached() {
        return ownedStrand != null || attachedStrand != null;
    }

    public Vec3 getAttachmentPoint() {
        return ((RopeStrandHolderBlockEntity) blockEntity).getAttachmentPoint(getPos(), blockEntity.getBlockState());
    }

    public SubLevelPhysicsSystem getPhysicsSystem() {
        return PHYSICS;
    }

    public ServerRopeStrand getOwnedStrand() {
        return ownedStrand != null && getLevel() instanceof ServerLevel level
                ? ServerLevelRopeManager.getOrCreate(level).getStrand(ownedStrand) : null;
    }

    public ClientRopeStrand getClientStrand() {
        return ownedStrand != null && getLevel() instanceof ClientLevel level
                ? ClientLevelRopeManager.getOrCreate(level).getStrand(ownedStrand) : null;
    }

    /** Makes a strand from this holder to the other, points a block apart; this holder owns it. */
    public boolean createRope(RopeStrandHolderBehavior target, boolean force) {
        if (!(getLevel() instanceof ServerLevel level) || ownsRope() || target.isAttached()) {
            return false;
        }
        ServerRopeStrand strand = new ServerRopeStrand(getAttachmentPoint(), target.getAttachmentPoint(), getPos(), target.getPos());
        ServerLevelRopeManager.getOrCreate(level).addStrand(strand);
        ownedStrand = strand.getUUID();
        target.attachedStrand = strand.getUUID();
        blockEntity.notifyUpdate();
        target.blockEntity.notifyUpdate();
        return true;
    }

    public void detachRope() {
        ownedStrand = null;
        attachedStrand = null;
    }

    /** Removing a holder removes its strands and lets go of the other end. */
    @Override
    public void destroy() {
        if (!(getLevel() instanceof ServerLevel level)) {
            return;
        }
        for (UUID id : new UUID[] {ownedStrand, attachedStrand}) {
            ServerRopeStrand strand = id == null ? null : ServerLevelRopeManager.getOrCreate(level).removeStrand(id);
            if (strand == null) {
                continue;
            }
            RopeAttachmentPoint otherEnd = id.equals(ownedStrand) ? RopeAttachmentPoint.END : RopeAttachmentPoint.START;
            if (level.getBlockEntity(strand.getAttachment(otherEnd).blockAttachment()) instanceof SmartBlockEntity other
                    && other.getBehaviour(TYPE) != null) {
                other.getBehaviour(TYPE).detachRope();
                other.notifyUpdate();
            }
        }
        detachRope();
    }

    @Override
    public void write(CompoundTag tag, HolderLookup.Provider registries, boolean clientPacket) {
        if (ownedStrand != null) {
            tag.putUUID("OwnedRope", ownedStrand);
        }
        if (attachedStrand != null) {
            tag.putUUID("AttachedRope", attachedStrand);
        }
    }

    @Override
    public void read(CompoundTag tag, HolderLookup.Provider registries, boolean clientPacket) {
        ownedStrand = tag.hasUUID("OwnedRope") ? tag.getUUID("OwnedRope") : null;
        attachedStrand = tag.hasUUID("AttachedRope") ? tag.getUUID("AttachedRope") : null;
    }
}

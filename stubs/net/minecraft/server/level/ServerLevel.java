// Stand-in for Minecraft's ServerLevel: owns the entities; mirrors blocks and block entity data to the client level.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

public class ServerLevel extends Level {
    private final MinecraftServer server;
    private final List<Entity> entities = new ArrayList<>();
    /** The client's copy of this level, kept in step. */
    public Level mirror;

    public ServerLevel(MinecraftServer server) {
        super(false);
        this.server = server;
    }

    public MinecraftServer getServer() {
        return server;
    }

    public List<ServerPlayer> players() {
        return server.getPlayerList().getPlayers();
    }

    @Override
    public List<Entity> getEntities() {
        return entities;
    }

    /** The entities in the box, players included. */
    @Override
    public List<Entity> getEntities(Entity except, AABB box) {
        List<Entity> found = super.getEntities(except, box);
        players().stream().filter(player -> player != except && player.getBoundingBox().intersects(box)).forEach(found::add);
        return found;
    }

    @Override
    public boolean addFreshEntity(Entity entity) {
        entity.setLevel(this);
        entities.add(entity);
        return true;
    }

    public int sendParticles(ParticleOptions particle, double x, double y, double z, int count,
                             double dx, double dy, double dz, double speed) {
        // Nothing is sent and the requested count comes back, where Minecraft returns how many
        // players it sent the particles to.
        return count;
    }

    public void explode(Entity source, double x, double y, double z, float power, Level.ExplosionInteraction interaction) {
        System.out.println(String.format(Locale.ROOT, "[explosion] %.2f %.2f %.2f %.1f", x, y, z, power));
        // Only TNT interaction breaks blocks here, as a plain sphere of radius power that ignores
        // blast resistance and hurts no entities.
        if (interaction != Level.ExplosionInteraction.TNT) {
            return;
        }
        int radius = (int) Math.ceil(power);
        BlockPos centre = BlockPos.containing(x, y, z);
        for (int dx = -radius; dx <= radius; dx++) {
            for (int dy = -radius; dy <= radius; dy++) {
                for (int dz = -radius; dz <= radius; dz++) {
                    BlockPos pos = centre.offset(dx, dy, dz);
                    if (dx * dx + dy * dy + dz * dz <= power * power && !getBlockState(pos).isAir()) {
                        setBlock(pos, Blocks.AIR.defaultBlockState(), 3);
                    }
                }
            }
        }
    }

    @Override
    protected void onBlockChanged(BlockPos pos, BlockState state) {
        if (mirror != null) {
            mirror.setBlock(pos, state, 3);
            sendBlockUpdated(pos, state, state, 3);
        }
    }

    @Override
    public void sendBlockUpdated(BlockPos pos, BlockState oldState, BlockState newState, int flags) {
        BlockEntity source = getBlockEntity(pos);
        BlockEntity twin = mirror == null ? null : mirror.getBlockEntity(pos);
        if (source != null && twin != null) {
            twin.handleUpdateTag(source.getUpdateTag(HolderLookup.Provider.INSTANCE), HolderLookup.Provider.INSTANCE);
        }
    }

    public void tickEntities() {
        for (Entity entity : List.copyOf(entities)) {
            if (!entity.isRemoved()) {
                entity.tick();
            }
        }
        entities.removeIf(Entity::isRemoved);
    }
}

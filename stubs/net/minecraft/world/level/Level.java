// Stand-in for Minecraft's Level: a flat world (stone at y <= 0, air above) with block entities and entities.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;

public abstract class Level implements LevelReader {
    public static final ResourceKey<Level> OVERWORLD = ResourceKey.create(
            ResourceKey.createRegistryKey(ResourceLocation.withDefaultNamespace("dimension")), ResourceLocation.withDefaultNamespace("overworld"));

    public final boolean isClientSide;
    public final RandomSource random = RandomSource.create();
    protected final Map<BlockPos, BlockState> blocks = new HashMap<>();
    protected final Map<BlockPos, BlockEntity> blockEntities = new LinkedHashMap<>();
    protected long gameTime;

    protected Level(boolean clientSide) {
        this.isClientSide = clientSide;
    }

    public boolean isClientSide() {
        return isClientSide;
    }

    public ResourceKey<Level> dimension() {
        return OVERWORLD;
    }

    public long getGameTime() {
        return gameTime;
    }

    public boolean isLoaded(BlockPos pos) {
        return true;
    }

    public boolean hasChunkAt(BlockPos pos) {
        return true;
    }

    @Override
    public BlockState getBlockState(BlockPos pos) {
        return blocks.getOrDefault(pos, pos.getY() <= 0 ? Blocks.STONE.defaultBlockState() : Blocks.AIR.defaultBlockState());
    }

    @Override
    public BlockEntity getBlockEntity(BlockPos pos) {
        return pos == null ? null : blockEntities.get(pos);
    }

    public Map<BlockPos, BlockEntity> blockEntities() {
        return blockEntities;
    }

    /** Sets a block; keeps the block entity when the block stays the same, otherwise replaces it. */
    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        // The flags are ignored here: there are no neighbour updates, no sendBlockUpdated call and
        // no onPlace or onRemove callbacks, all of which Minecraft's setBlock can trigger.
        BlockState previous = getBlockState(pos);
        if (previous.equals(state)) {
            return false;
        }

        blocks.put(pos.immutable(), state);
        BlockEntity existing = blockEntities.get(pos);
        if (existing != null && previous.getBlock() == state.getBlock()) {
            existing.setBlockState(state);
        } else {
            if (existing != null) {
                blockEntities.remove(pos);
                existing.setRemoved();
            }
            if (state.getBlock() instanceof EntityBlock entityBlock) {
                BlockEntity created = entityBlock.newBlockEntity(pos.immutable(), state);
                if (created != null) {
                    created.setLevel(this);
                    blockEntities.put(pos.immutable(), created);
                }
            }
        }
        onBlockChanged(pos.immutable(), state);
        return true;
    }

    protected void onBlockChanged(BlockPos pos, BlockState state) {
    }

    public boolean removeBlock(BlockPos pos, boolean isMoving) {
        // Always leaves air and ignores isMoving; Minecraft's removeBlock leaves the block form of
        // the fluid at pos, such as water.
        return setBlock(pos, Blocks.AIR.defaultBlockState(), 3);
    }

    /** Called when a block entity's data should reach the other side. */
    public void sendBlockUpdated(BlockPos pos, BlockState oldState, BlockState newState, int flags) {
    }

    /** A redstone signal comes from a redstone block at pos. */
    public boolean hasSignal(BlockPos pos, Direction direction) {
        // Only a redstone block at pos gives a signal here; Minecraft's hasSignal asks the block
        // at pos what it emits toward direction, so levers, torches and wire count too.
        return getBlockState(pos).is(Blocks.REDSTONE_BLOCK);
    }

    public BlockHitResult clip(ClipContext context) {
        Vec3 from = context.getFrom();
        Vec3 to = context.getTo();
        BlockHitResult best = null;
        double bestDistance = Double.MAX_VALUE;
        // The context's fluid mode is ignored, so fluids never stop the ray, unlike Minecraft's
        // clip.
        for (int x = (int) Math.floor(Math.min(from.x, to.x)) - 1; x <= (int) Math.floor(Math.max(from.x, to.x)) + 1; x++) {
            for (int y = (int) Math.floor(Math.min(from.y, to.y)) - 1; y <= (int) Math.floor(Math.max(from.y, to.y)) + 1; y++) {
                for (int z = (int) Math.floor(Math.min(from.z, to.z)) - 1; z <= (int) Math.floor(Math.max(from.z, to.z)) + 1; z++) {
                    BlockPos pos = new BlockPos(x, y, z);
                    BlockState state = getBlockState(pos);
                    if (state.isAir()) {
                        continue;
                    }
                    VoxelShape shape = context.block() == ClipContext.Block.COLLIDER
                            ? state.getCollisionShape(this, pos) : state.getShape(this, pos);
                    BlockHitResult hit = shape.clip(from, to, pos);
                    if (hit != null && hit.getLocation().distanceToSqr(from) < bestDistance) {
                        bestDistance = hit.getLocation().distanceToSqr(from);
                        best = hit;
                    }
                }
            }
        }
        return best != null ? best : BlockHitResult.miss(to, Direction.getNearest(from.subtract(to)), BlockPos.containing(to));
    }

    public boolean noCollision(Entity entity, AABB box) {
        // Only block shapes count here; Minecraft's noCollision also checks the world border and
        // collidable entities such as boats.
        for (int x = (int) Math.floor(box.minX); x <= (int) Math.floor(box.maxX); x++) {
            for (int y = (int) Math.floor(box.minY) - 1; y <= (int) Math.floor(box.maxY); y++) {
                for (int z = (int) Math.floor(box.minZ); z <= (int) Math.floor(box.maxZ); z++) {
                    BlockPos pos = new BlockPos(x, y, z);
                    for (AABB part : getBlockState(pos).getCollisionShape(this, pos).toAabbs()) {
                        if (part.move(x, y, z).intersects(box)) {
                            return false;
                        }
                    }
                }
            }
        }
        return true;
    }

    public abstract List<? extends Entity> getEntities();

    public List<Entity> getEntities(Entity except, AABB box) {
        List<Entity> found = new ArrayList<>();
        for (Entity entity : getEntities()) {
            if (entity != except && !entity.isRemoved() && entity.getBoundingBox().intersects(box)) {
                found.add(entity);
            }
        }
        return found;
    }

    public Entity getEntity(UUID id) {
        return getEntities().stream().filter(entity -> entity.getUUID().equals(id) && !entity.isRemoved()).findFirst().orElse(null);
    }

    public boolean addFreshEntity(Entity entity) {
        return false;
    }

    public void playSound(Player except, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {
        playSound(except, pos.getX() + 0.5D, pos.getY() + 0.5D, pos.getZ() + 0.5D, sound, source, volume, pitch);
    }

    public void playSound(Player except, double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch) {
        // Prints the sound instead of playing it and ignores except, source, volume and pitch.
        printSound(sound, x, y, z);
    }

    public void playLocalSound(double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch,
                               boolean distanceDelay) {
        printSound(sound, x, y, z);
    }

    protected static void printSound(SoundEvent sound, double x, double y, double z) {
        System.out.println(String.format(Locale.ROOT, "[sound] %s %.2f %.2f %.2f", sound.getLocation(), x, y, z));
    }

    public void addParticle(ParticleOptions particle, double x, double y, double z, double dx, double dy, double dz) {
    }

    /** Ticks the block entities that have a ticker. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void tickBlockEntities() {
        for (BlockEntity blockEntity : List.copyOf(blockEntities.values())) {
            if (blockEntity.isRemoved() || !(blockEntity.getBlockState().getBlock() instanceof EntityBlock entityBlock)) {
                continue;
            }
            BlockEntityTicker ticker = entityBlock.getTicker(this, blockEntity.getBlockState(), blockEntity.getType());
            if (ticker != null) {
                ticker.tick(this, blockEntity.getBlockPos(), blockEntity.getBlockState(), blockEntity);
            }
        }
        gameTime++;
    }

    public enum ExplosionInteraction {
        NONE, BLOCK, MOB, TNT
    }
}

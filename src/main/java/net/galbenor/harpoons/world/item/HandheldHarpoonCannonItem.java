/*
 * Implements a carried harpoon cannon item that either fires a harpoon projectile, records a
 * rope-holder block as the start of a tether, or is set down as a cannon block. With regular ammo,
 * right-clicking a rope holder stores that position per player: the server keeps it with its
 * dimension, and the client keeps the position alone. The next server-side shot reads and checks
 * the stored entry, hands it to the projectile, and clears it once the projectile spawns. Each
 * shot that spawns applies recoil, particles and sounds, then swaps the held stack for an empty
 * cannon with one more damage point, or destroys it. Sneak-using on a top face places a cannon
 * block that keeps a copy of the stack.
 */
package net.galbenor.harpoons.world.item;

import dev.simulated_team.simulated.content.blocks.rope.RopeStrandHolderBlockEntity;

import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.galbenor.harpoons.config.HarpoonsServerConfig;
import net.galbenor.harpoons.registry.ModBlocks;
import net.galbenor.harpoons.registry.ModEntityTypes;
import net.galbenor.harpoons.registry.ModItems;
import net.galbenor.harpoons.registry.ModSounds;
import net.galbenor.harpoons.world.block.HandheldHarpoonCannonBlock;
import net.galbenor.harpoons.world.blockentity.HandheldHarpoonCannonBlockEntity;
import net.galbenor.harpoons.world.entity.HarpoonProjectileEntity;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

public final class HandheldHarpoonCannonItem extends Item {

    /**
     * EMPTY items never fire. REGULAR is the only type that uses rope-source selection. EXPLOSIVE
     * sets the explosive flag on the projectile and gets stronger recoil.
     */
    public enum AmmoType {
        EMPTY,
        REGULAR,
        EXPLOSIVE
    }

    /**
     * Spread passed to shootFromRotation, so shots are not perfectly straight.
     */
    private static final float PROJECTILE_INACCURACY = 0.5F;
    /**
     * Static map shared by every instance and every player, keyed by UUID. An entry is removed
     * when a shot spawns or when it is found invalid at fire time; otherwise it persists. The
     * dimension is stored so that a selection made elsewhere is dropped.
     */
    private static final Map<UUID, SelectedRopeSource> SELECTED_ROPE_SOURCES = new ConcurrentHashMap<>();
    /**
     * Client-side mirror holding only the position, exposed through getClientSelectedRopeSource
     * and cleared whenever the client handles a shot.
     */
    private static final Map<UUID, BlockPos> CLIENT_SELECTED_ROPE_SOURCES = new ConcurrentHashMap<>();

    private record SelectedRopeSource(ResourceKey<Level> dimension, BlockPos position) {
    }

    /**
     * Fixed per item instance, so loaded and empty cannons are separate items rather than stack
     * data.
     */
    private final AmmoType ammoType;

    public HandheldHarpoonCannonItem(Properties properties, AmmoType ammoType) {
        super(properties);
        this.ammoType = ammoType;
    }

    public AmmoType getAmmoType() {
        return this.ammoType;
    }

    /**
     * Returns empty for a null player and for a player with no recorded selection.
     */
    public static Optional<BlockPos> getClientSelectedRopeSource(Player player) {
        if (player == null) {
            return Optional.empty();
        }

        return Optional.ofNullable(CLIENT_SELECTED_ROPE_SOURCES.get(player.getUUID()));
    }

    public static void clearClientSelectedRopeSource(Player player) {
        if (player != null) {
            CLIENT_SELECTED_ROPE_SOURCES.remove(player.getUUID());
        }
    }

    public static boolean isHandheldCannon(ItemStack stack) {
        return stack.getItem() instanceof HandheldHarpoonCannonItem;
    }

    /**
     * True only for REGULAR or EXPLOSIVE cannons.
     */
    public static boolean isLoadedHandheldCannon(ItemStack stack) {
        return stack.getItem() instanceof HandheldHarpoonCannonItem cannon
                && cannon.getAmmoType() != AmmoType.EMPTY;
    }

    @Override
    public InteractionResult useOn(UseOnContext context) {
        Player player = context.getPlayer();
        if (player == null) {
            return InteractionResult.PASS;
        }

        // Sneaking takes priority over selection and firing, so even an empty cannon can be
        // placed.
        if (player.isShiftKeyDown()) {
            return placeCannon(context);
        }

        Level level = context.getLevel();
        BlockPos clickedPos = context.getClickedPos();
        // With regular ammo, clicking a rope holder selects it instead of firing. Explosive ammo
        // skips this branch and fires even at a rope holder.
        if (this.ammoType == AmmoType.REGULAR && isValidRopeSource(level, clickedPos)) {
            if (level.isClientSide) {
                CLIENT_SELECTED_ROPE_SOURCES.put(player.getUUID(), clickedPos.immutable());
            } else if (player instanceof ServerPlayer serverPlayer) {
                SELECTED_ROPE_SOURCES.put(
                        player.getUUID(),
                        new SelectedRopeSource(level.dimension(), clickedPos.immutable())
                );
                serverPlayer.displayClientMessage(
                        Component.literal("Rope start selected at " + clickedPos.toShortString()
                                + " - right-click again to fire"),
                        true
                );
                level.playSound(null, clickedPos, SoundEvents.STONE_BUTTON_CLICK_ON,
                        SoundSource.PLAYERS, 0.8F, 1.25F);
            }

            // Resolves to SUCCESS on the client and CONSUME on the server.
            return InteractionResult.sidedSuccess(level.isClientSide);
        }

        if (this.ammoType == AmmoType.EMPTY) {
            return InteractionResult.PASS;
        }

        // Only the server spawns the projectile. The client just drops its local selection and
        // reports success.
        if (!level.isClientSide && player instanceof ServerPlayer serverPlayer) {
            return fire(serverPlayer, context.getHand(), context.getItemInHand());
        }

        clearClientSelectedRopeSource(player);
        return InteractionResult.SUCCESS;
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        if (this.ammoType == AmmoType.EMPTY) {
            return InteractionResultHolder.pass(stack);
        }

        if (!level.isClientSide && player instanceof ServerPlayer serverPlayer) {
            InteractionResult result = fire(serverPlayer, hand, stack);
            // Reads the hand again because fire has already replaced the stack, so the holder
            // carries the empty cannon or the empty stack.
            return new InteractionResultHolder<>(result, player.getItemInHand(hand));
        }

        clearClientSelectedRopeSource(player);
        return InteractionResultHolder.success(stack);
    }

    private InteractionResult fire(ServerPlayer player, InteractionHand hand, ItemStack cannonStack) {
        ServerLevel level = player.serverLevel();
        // Stays null for explosive shots and when nothing valid is selected, giving an untethered
        // shot.
        BlockPos ropeSource = null;
        if (this.ammoType == AmmoType.REGULAR) {
            SelectedRopeSource selected = SELECTED_ROPE_SOURCES.get(player.getUUID());
            if (selected != null) {
                // A selection counts only if it was made in the current dimension and the block
                // there is still a rope holder. A stale one is discarded so it cannot be reused.
                boolean validSelection = selected.dimension() == level.dimension()
                        && isValidRopeSource(level, selected.position());

                if (validSelection) {
                    ropeSource = selected.position();
                } else {
                    SELECTED_ROPE_SOURCES.remove(player.getUUID());
                }
            }
        }

        HarpoonProjectileEntity projectile = new HarpoonProjectileEntity(ModEntityTypes.HARPOON_PROJECTILE.get(), level);
        projectile.setOwner(player);
        projectile.setBaseDamage(HarpoonsServerConfig.HARPOON_DAMAGE.get());

        Vec3 look = player.getLookAngle();
        // Muzzle sits 0.65 blocks along the look vector from the eyes and 0.12 blocks lower.
        Vec3 muzzle = player.getEyePosition().add(look.scale(0.65D)).add(0.0D, -0.12D, 0.0D);
        projectile.setPos(muzzle.x, muzzle.y, muzzle.z);
        // The rope start (possibly null) and the explosive flag are set before the shot is
        // launched and added to the world.
        projectile.preparePortableShot(ropeSource, this.ammoType == AmmoType.EXPLOSIVE);
        projectile.shootFromRotation(
                player,
                player.getXRot(),
                player.getYRot(),
                0.0F,
                HarpoonsServerConfig.HANDHELD_CANNON_POWER.get().floatValue(),
                PROJECTILE_INACCURACY
        );

        // If the spawn fails, nothing is consumed: the selection stays and the loaded stack is
        // untouched.
        if (!level.addFreshEntity(projectile)) {
            player.displayClientMessage(Component.literal("Could not fire handheld harpoon"), true);
            return InteractionResult.FAIL;
        }

        // Cleared only after a spawn that succeeds, so each selection serves one shot.
        SELECTED_ROPE_SOURCES.remove(player.getUUID());
        applyRecoil(player, look, this.ammoType);
        spawnMuzzleParticles(level, muzzle.add(look.scale(0.22D)), look);

        if (this.ammoType == AmmoType.REGULAR) {
            level.playSound(null, player.getX(), player.getY(), player.getZ(),
                    SoundEvents.CROSSBOW_SHOOT, SoundSource.PLAYERS, 1.25F, 0.55F);
            level.playSound(null, player.getX(), player.getY(), player.getZ(),
                    ModSounds.HARPOON_SHOOT.get(), SoundSource.PLAYERS, 1.0F, 1.0F);
        } else {
            level.playSound(null, player.getX(), player.getY(), player.getZ(),
                    SoundEvents.CROSSBOW_SHOOT, SoundSource.PLAYERS, 1.0F, 0.72F);
        }

        // Runs last, after effects; the passed stack is only read for its damage.
        replaceWithEmptyCannon(player, hand, cannonStack);
        return InteractionResult.CONSUME;
    }

    private static void spawnMuzzleParticles(ServerLevel level, Vec3 muzzlePosition, Vec3 launchDirection) {
        // Normalized so that the per-particle speed below sets the actual launch speed.
        Vec3 direction = launchDirection.normalize();
        level.sendParticles(ParticleTypes.POOF,
                muzzlePosition.x, muzzlePosition.y, muzzlePosition.z,
                9, 0.10D, 0.10D, 0.10D, 0.035D);
        level.sendParticles(ParticleTypes.SMOKE,
                muzzlePosition.x, muzzlePosition.y, muzzlePosition.z,
                12, 0.12D, 0.12D, 0.12D, 0.025D);
        level.sendParticles(ParticleTypes.ELECTRIC_SPARK,
                muzzlePosition.x, muzzlePosition.y, muzzlePosition.z,
                5, 0.08D, 0.08D, 0.08D, 0.045D);
        // A count of 0 makes sendParticles treat the offsets as a velocity. Each cloud moves along
        // the launch direction at 0.16 to 0.26, plus up to ±0.035 jitter per axis.
        for (int index = 0; index < 7; index++) {
            double spreadX = (level.random.nextDouble() - 0.5D) * 0.07D;
            double spreadY = (level.random.nextDouble() - 0.5D) * 0.07D;
            double spreadZ = (level.random.nextDouble() - 0.5D) * 0.07D;
            double speed = 0.16D + level.random.nextDouble() * 0.10D;

            level.sendParticles(ParticleTypes.CLOUD,
                    muzzlePosition.x, muzzlePosition.y, muzzlePosition.z,
                    0,
                    direction.x * speed + spreadX,
                    direction.y * speed + spreadY,
                    direction.z * speed + spreadZ,
                    1.0D);
        }
    }

    private static void applyRecoil(ServerPlayer player, Vec3 lookDirection, AmmoType ammoType) {
        // Pushes the player opposite the horizontal look direction by 0.32 for explosive ammo or
        // 0.22 otherwise, with a small 0.055 lift.
        double recoilStrength = ammoType == AmmoType.EXPLOSIVE ? 0.32D : 0.22D;
        Vec3 horizontalDirection = new Vec3(lookDirection.x, 0.0D, lookDirection.z);
        // When looking straight up or down, the horizontal part is near zero and cannot be
        // normalized, so no recoil is applied.
        if (horizontalDirection.lengthSqr() < 0.0001D) {
            return;
        }

        Vec3 recoil = horizontalDirection.normalize().scale(-recoilStrength);
        player.push(recoil.x, 0.055D, recoil.z);
        // Flags the player so the new velocity is synced to their client.
        player.hurtMarked = true;
    }

    /**
     * Example with max damage 4: a stack at damage 2 becomes an empty cannon at damage 3. A stack
     * at damage 3 reaches 4, so it breaks with a sound.
     */
    private static void replaceWithEmptyCannon(ServerPlayer player, InteractionHand hand, ItemStack firedStack) {
        int nextDamage = firedStack.getDamageValue() + 1;
        if (nextDamage >= firedStack.getMaxDamage()) {
            player.setItemInHand(hand, ItemStack.EMPTY);
            player.level().playSound(null, player.getX(), player.getY(), player.getZ(),
                    SoundEvents.ITEM_BREAK, SoundSource.PLAYERS, 0.9F, 1.0F);
            return;
        }

        // A fresh empty cannon is built, so damage is the only value carried over from the fired
        // stack.
        ItemStack emptyCannon = new ItemStack(ModItems.HANDHELD_HARPOON_CANNON.get());
        emptyCannon.setDamageValue(nextDamage);
        player.setItemInHand(hand, emptyCannon);
    }

    private static boolean isValidRopeSource(Level level, BlockPos pos) {
        // A position in an unloaded chunk counts as invalid before any block entity lookup.
        if (!level.hasChunkAt(pos)) {
            return false;
        }

        BlockEntity blockEntity = level.getBlockEntity(pos);
        return blockEntity instanceof RopeStrandHolderBlockEntity;
    }

    private InteractionResult placeCannon(UseOnContext context) {
        Level level = context.getLevel();

        // Only top faces are accepted, and the block goes into the space above the clicked one.
        if (context.getClickedFace() != Direction.UP) {
            return InteractionResult.FAIL;
        }

        BlockPos placePos = context.getClickedPos().above();
        if (!level.getBlockState(placePos).canBeReplaced()) {
            return InteractionResult.FAIL;
        }

        // Faces back toward the player who places it.
        Direction facing = context.getHorizontalDirection().getOpposite();
        BlockState state = ModBlocks.HANDHELD_HARPOON_CANNON.get()
                .defaultBlockState()
                .setValue(HandheldHarpoonCannonBlock.FACING, facing);

        // The client reports success without placing; the server does the placement.
        if (level.isClientSide) {
            return InteractionResult.SUCCESS;
        }

        if (!level.setBlock(placePos, state, Block.UPDATE_ALL)) {
            return InteractionResult.FAIL;
        }

        BlockEntity blockEntity = level.getBlockEntity(placePos);
        if (blockEntity instanceof HandheldHarpoonCannonBlockEntity cannon) {
            // Stores a single-item copy so the block keeps the exact cannon, including its damage
            // and ammo type.
            cannon.setStoredCannon(context.getItemInHand().copyWithCount(1));

            // Creative players keep the item.
            if (!context.getPlayer().getAbilities().instabuild) {
                context.getItemInHand().shrink(1);
            }

            level.playSound(null, placePos, SoundEvents.IRON_TRAPDOOR_CLOSE, SoundSource.BLOCKS, 0.8F, 0.9F);
            return InteractionResult.CONSUME;
        }

        // If the expected block entity is missing, the placement is undone so no cannon block is
        // left without a stored item.
        level.removeBlock(placePos, false);
        return InteractionResult.FAIL;
    }
}

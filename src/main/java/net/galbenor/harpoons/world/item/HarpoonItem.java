/*
 * Lets the player hold use to wind up a harpoon and throw it on release. use only starts the
 * wind-up, and releaseUsing measures how long it was held. After enough ticks, releaseUsing spawns
 * a HarpoonProjectileEntity on the server, with damage and speed from HarpoonsServerConfig and
 * explosiveness from this item.
 */
package net.galbenor.harpoons.world.item;

import net.galbenor.harpoons.config.HarpoonsServerConfig;
import net.galbenor.harpoons.registry.ModEntityTypes;
import net.galbenor.harpoons.world.entity.HarpoonProjectileEntity;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * Harpoon ammunition, which can also be wound up and thrown by hand like a trident.
 */
public final class HarpoonItem extends Item {
    /**
     * 72,000 ticks, so the use runs out on its own only after an hour of holding; otherwise it
     * ends when releaseUsing runs.
     */
    private static final int USE_DURATION_TICKS = 72_000;
    private static final int MIN_THROW_TICKS = 10;
    private static final float THROW_INACCURACY = 1.0F;

    private final boolean explosive;

    public HarpoonItem(Properties properties) {
        this(properties, false);
    }

    public HarpoonItem(Properties properties, boolean explosive) {
        super(properties);
        this.explosive = explosive;
    }

    @Override
    public int getUseDuration(ItemStack stack, LivingEntity entity) {
        return USE_DURATION_TICKS;
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        player.startUsingItem(hand);
        return InteractionResultHolder.consume(player.getItemInHand(hand));
    }

    @Override
    public void releaseUsing(ItemStack stack, Level level, LivingEntity entity, int timeLeft) {
        // Held time is the duration minus timeLeft. Releasing at timeLeft 71,995 means 5 ticks
        // held, which is under MIN_THROW_TICKS, so nothing is thrown or used up.
        if (!(entity instanceof Player player) || getUseDuration(stack, entity) - timeLeft < MIN_THROW_TICKS) {
            return;
        }

        if (!level.isClientSide) {
            HarpoonProjectileEntity harpoon = new HarpoonProjectileEntity(ModEntityTypes.HARPOON_PROJECTILE.get(), level);
            harpoon.setOwner(player);
            harpoon.prepareHandThrown();
            harpoon.setExplosive(this.explosive);
            harpoon.setBaseDamage(HarpoonsServerConfig.HARPOON_DAMAGE.get());
            Vec3 eye = player.getEyePosition();
            // Spawns 0.1 below the eyes. shootFromRotation then aims along the player's pitch and
            // yaw, with no pitch offset, the configured speed and an inaccuracy of 1.
            harpoon.setPos(eye.x, eye.y - 0.1D, eye.z);
            harpoon.shootFromRotation(
                    player,
                    player.getXRot(),
                    player.getYRot(),
                    0.0F,
                    HarpoonsServerConfig.THROWN_HARPOON_VELOCITY.get().floatValue(),
                    THROW_INACCURACY
            );
            level.addFreshEntity(harpoon);
            // A null player argument plays the sound to everyone nearby, the thrower included.
            level.playSound(null, player.getX(), player.getY(), player.getZ(),
                    SoundEvents.TRIDENT_THROW.value(), SoundSource.PLAYERS, 1.0F, 0.8F);
        }

        // Runs on both sides, so the client's view of the stack matches the server's; creative
        // players keep the harpoon.
        if (!player.getAbilities().instabuild) {
            stack.shrink(1);
        }
    }
}

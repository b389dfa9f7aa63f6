// Stand-in for Minecraft's SoundEvents: the vanilla sounds the mod plays.
package net.minecraft.sounds;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceLocation;

public final class SoundEvents {
    /**
     * Unlike Minecraft's SoundEvents, which registers each event, the events here are not
     * registered.
     */
    public static final Holder<SoundEvent> CROSSBOW_LOADING_END = Holder.direct(of("item.crossbow.loading_end"));
    public static final Holder<SoundEvent> NOTE_BLOCK_HAT = Holder.direct(of("block.note_block.hat"));
    public static final Holder<SoundEvent> TRIDENT_THROW = Holder.direct(of("item.trident.throw"));
    public static final SoundEvent IRON_TRAPDOOR_CLOSE = of("block.iron_trapdoor.close");
    public static final SoundEvent IRON_TRAPDOOR_OPEN = of("block.iron_trapdoor.open");
    public static final SoundEvent STONE_BUTTON_CLICK_ON = of("block.stone_button.click_on");
    public static final SoundEvent CROSSBOW_SHOOT = of("item.crossbow.shoot");
    public static final SoundEvent ANVIL_LAND = of("block.anvil.land");
    public static final SoundEvent PISTON_EXTEND = of("block.piston.extend");
    public static final SoundEvent TRIDENT_HIT_GROUND = of("item.trident.hit_ground");
    public static final SoundEvent ITEM_BREAK = of("entity.item.break");
    public static final SoundEvent FIRE_EXTINGUISH = of("block.fire.extinguish");
    public static final SoundEvent CHAIN_STEP = of("block.chain.step");
    public static final SoundEvent ITEM_PICKUP = of("entity.item.pickup");

    private SoundEvents() {
    }

    private static SoundEvent of(String name) {
        return new SoundEvent(ResourceLocation.withDefaultNamespace(name));
    }
}

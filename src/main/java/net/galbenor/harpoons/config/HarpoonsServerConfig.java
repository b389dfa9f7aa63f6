/*
 * Declares the mod's server-side tunables as a NeoForge config spec, grouped into four sections:
 * harpoons, explosive harpoons, ascender and fatigue. Each value gets a default, an allowed range
 * and a translation key, and SPEC is built once every value is defined. Callers read the live
 * values through the public handles. Three helpers turn raw settings into usable numbers: they
 * derive a per-packet air cost from the tank runtime and put the two fatigue bounds in order.
 */
package net.galbenor.harpoons.config;

import net.galbenor.harpoons.world.item.HarpoonLifecycleData;
import net.neoforged.neoforge.common.ModConfigSpec;

public final class HarpoonsServerConfig {
    /**
     * Assigned last in the static block, after every value below has been added to the builder.
     */
    public static final ModConfigSpec SPEC;
    public static final ModConfigSpec.DoubleValue HARPOON_GRAVITY;
    public static final ModConfigSpec.DoubleValue HARPOON_DAMAGE;
    public static final ModConfigSpec.DoubleValue THROWN_HARPOON_VELOCITY;
    public static final ModConfigSpec.DoubleValue MOUNTED_CANNON_POWER;
    public static final ModConfigSpec.DoubleValue HANDHELD_CANNON_POWER;
    public static final ModConfigSpec.DoubleValue EXPLOSION_POWER;
    public static final ModConfigSpec.BooleanValue EXPLOSION_DAMAGES_BLOCKS;
    public static final ModConfigSpec.DoubleValue ASCENDER_MOVEMENT_SPEED;
    public static final ModConfigSpec.IntValue ASCENDER_FULL_TANK_SECONDS;
    public static final ModConfigSpec.DoubleValue ASCENDER_JUMP_POWER;
    public static final ModConfigSpec.BooleanValue FATIGUE_ENABLED;
    public static final ModConfigSpec.IntValue FATIGUE_MINIMUM_USES;
    public static final ModConfigSpec.IntValue FATIGUE_MAXIMUM_USES;
    public static final ModConfigSpec.DoubleValue CRITICAL_FAILURE_CHANCE;

    static {
        // Each push opens a named section, and the matching pop closes it. The keys defined
        // between them sit under that section, so a missing pop would nest the later sections
        // inside it.
        ModConfigSpec.Builder builder = new ModConfigSpec.Builder();

        builder.push("harpoons");
        HARPOON_GRAVITY = builder
                .comment("Harpoon gravity per tick. Higher values make harpoons drop sooner.")
                .translation("config.droingos_harpoons.harpoonGravity")
                .defineInRange("harpoonGravity", 0.05D, 0.0D, 0.25D);
        HARPOON_DAMAGE = builder
                .comment("Base damage dealt by regular harpoons.")
                .translation("config.droingos_harpoons.harpoonDamage")
                .defineInRange("harpoonDamage", 8.0D, 0.0D, 40.0D);
        THROWN_HARPOON_VELOCITY = builder
                .comment("Launch velocity of harpoons thrown by hand.")
                .translation("config.droingos_harpoons.thrownVelocity")
                .defineInRange("thrownVelocity", 2.5D, 0.25D, 6.0D);
        MOUNTED_CANNON_POWER = builder
                .comment("Launch velocity of the mounted harpoon cannon.")
                .translation("config.droingos_harpoons.mountedCannonPower")
                .defineInRange("mountedCannonPower", 2.25D, 0.25D, 8.0D);
        HANDHELD_CANNON_POWER = builder
                .comment("Launch velocity of the handheld harpoon cannon.")
                .translation("config.droingos_harpoons.handheldCannonPower")
                .defineInRange("handheldCannonPower", 2.25D, 0.25D, 6.0D);
        builder.pop();

        builder.push("explosiveHarpoons");
        EXPLOSION_POWER = builder
                .comment("Explosion strength of explosive harpoons. TNT is 4.")
                .translation("config.droingos_harpoons.explosionPower")
                .defineInRange("explosionPower", 4.0D, 0.0D, 20.0D);
        EXPLOSION_DAMAGES_BLOCKS = builder
                .comment("Whether explosive harpoons can destroy blocks.")
                .translation("config.droingos_harpoons.explosionDamagesBlocks")
                .define("explosionDamagesBlocks", true);
        builder.pop();

        builder.push("ascender");
        ASCENDER_MOVEMENT_SPEED = builder
                .comment("Powered ascender movement speed in blocks per tick.")
                .translation("config.droingos_harpoons.ascenderSpeed")
                .defineInRange("movementSpeed", 0.18D, 0.03D, 0.6D);
        ASCENDER_FULL_TANK_SECONDS = builder
                .comment("Approximate powered movement time from a full copper backtank.")
                .translation("config.droingos_harpoons.ascenderRuntime")
                .defineInRange("fullTankSeconds", 90, 15, 600);
        ASCENDER_JUMP_POWER = builder
                .comment("Overall strength of jumping away from a rope.")
                .translation("config.droingos_harpoons.ascenderJumpPower")
                .defineInRange("jumpPower", 0.42D, 0.1D, 1.5D);
        builder.pop();

        builder.push("fatigue");
        FATIGUE_ENABLED = builder
                .comment("Whether regular harpoons accumulate hidden fatigue.")
                .translation("config.droingos_harpoons.fatigueEnabled")
                .define("enabled", true);
        // The default comes from HarpoonLifecycleData, which keeps the config and the item's own
        // thresholds on the same numbers. The config only checks that this value lies in 1..500;
        // the order against maximumUses is handled by fatigueMinimumUses.
        FATIGUE_MINIMUM_USES = builder
                .comment("Earliest successful use at which critical fatigue can begin.")
                .translation("config.droingos_harpoons.fatigueMinimumUses")
                .defineInRange("minimumUses", HarpoonLifecycleData.MIN_FATIGUE_THRESHOLD, 1, 500);
        FATIGUE_MAXIMUM_USES = builder
                .comment("Latest successful use at which critical fatigue begins.")
                .translation("config.droingos_harpoons.fatigueMaximumUses")
                .defineInRange("maximumUses", HarpoonLifecycleData.MAX_FATIGUE_THRESHOLD, 1, 500);
        CRITICAL_FAILURE_CHANCE = builder
                .comment("Critical failure chance. 0 is never and 1 is always.")
                .translation("config.droingos_harpoons.criticalFailureChance")
                .defineInRange("criticalFailureChance", 0.25D, 0.0D, 1.0D);
        builder.pop();

        // The values above can only be read with get() once NeoForge has loaded the config for
        // this spec.
        SPEC = builder.build();
    }

    /**
     * Private constructor: the class only holds static state and is never instantiated.
     */
    private HarpoonsServerConfig() {
    }

    public static int ascenderAirPerPacket() {
        // The config range already keeps this at 15 or more, but clamping to at least 1 also
        // guards the division below against zero.
        int seconds = Math.max(ASCENDER_FULL_TANK_SECONDS.get(), 1);
        // Default 90 seconds gives 900 / 180 = 5. The minimum of 15 gives 900 / 30 = 30. At 600
        // seconds the result is 900 / 1200 = 0.75, which rounds to 1, and the outer max keeps the
        // cost from ever reaching 0.
        return Math.max(1, Math.round(900.0F / (seconds * 2.0F)));
    }

    public static int fatigueMinimumUses() {
        // The two bounds are configured independently, so they may be entered in the wrong order.
        // Taking the min and max of the pair swaps them back: with minimumUses 300 and maximumUses
        // 100, the lower bound here is 100 and the upper bound is 300.
        return Math.min(FATIGUE_MINIMUM_USES.get(), FATIGUE_MAXIMUM_USES.get());
    }

    public static int fatigueMaximumUses() {
        // This is the counterpart to fatigueMinimumUses, so the two results never cross. When both
        // settings are equal, both methods return that same value.
        return Math.max(FATIGUE_MINIMUM_USES.get(), FATIGUE_MAXIMUM_USES.get());
    }
}

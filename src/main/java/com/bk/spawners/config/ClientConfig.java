/*
 * Defines the client presentation settings as one Forge spec in two TOML sections, indicator and
 * appearance, and exposes each setting through a static getter. Until the spec is loaded, every
 * getter returns a hard-coded value equal to its define() default, so rendering code may call them
 * at any time. Colours are stored as hex strings and parsed to 24-bit RGB on each call, falling
 * back to those same defaults.
 */
package com.bk.spawners.config;

import net.minecraftforge.common.ForgeConfigSpec;

/**
 * Client-side presentation settings, kept separate from
 * {@link SpawnerConfig}.
 */
public final class ClientConfig {

    /**
     * Registered as the client config by the BKSpawners constructor.
     */
    public static final ForgeConfigSpec SPEC;

    private static final ForgeConfigSpec.BooleanValue SHOW_INDICATOR;
    private static final ForgeConfigSpec.DoubleValue INDICATOR_RANGE;
    private static final ForgeConfigSpec.BooleanValue SHOW_WHEN_ACTIVE;
    private static final ForgeConfigSpec.BooleanValue SHOW_STATE_LABEL;
    private static final ForgeConfigSpec.BooleanValue SHOW_PROGRESS_BAR;
    private static final ForgeConfigSpec.BooleanValue SHOW_THROUGH_WALLS;
    private static final ForgeConfigSpec.ConfigValue<String> TIME_FORMAT;
    private static final ForgeConfigSpec.DoubleValue INDICATOR_SCALE;
    private static final ForgeConfigSpec.BooleanValue INDICATOR_FULL_BRIGHT;
    private static final ForgeConfigSpec.BooleanValue SHOW_PARTICLES;
    private static final ForgeConfigSpec.BooleanValue TINT_DISPLAY_MOB;
    private static final ForgeConfigSpec.DoubleValue TINT_STRENGTH;
    private static final ForgeConfigSpec.DoubleValue INDICATOR_HEIGHT;
    private static final ForgeConfigSpec.ConfigValue<String> COLOR_COOLDOWN;
    private static final ForgeConfigSpec.ConfigValue<String> COLOR_ARMED;
    private static final ForgeConfigSpec.ConfigValue<String> COLOR_ACTIVE;

    static {
        // Each push must be matched by a pop, because values defined in between are placed under
        // that section's name in the file.
        ForgeConfigSpec.Builder b = new ForgeConfigSpec.Builder();

        b.push("indicator");
        SHOW_INDICATOR = b.comment("Draw the countdown above spawners at all.")
                .define("showIndicator", true);
        // SpawnerParticles reads this range too, but never uses less than 16 blocks.
        INDICATOR_RANGE = b.comment("How close you must be, in blocks, for the countdown to appear.")
                .defineInRange("indicatorRange", 24.0, 0.0, 128.0);
        SHOW_WHEN_ACTIVE = b.comment(
                        "Also show the countdown while the spawner's mob is alive — that timer is how",
                        "long until the mob is replaced. Off means the spawner only shows a number",
                        "while it is on cooldown.")
                .define("showWhenActive", true);
        SHOW_STATE_LABEL = b.comment(
                        "Print a word under the timer saying what the spawner is doing",
                        "(cooling / ready / active).")
                .define("showStateLabel", true);
        SHOW_PROGRESS_BAR = b.comment("Draw a bar under the timer filling as the countdown runs out.")
                .define("showProgressBar", true);
        SHOW_THROUGH_WALLS = b.comment(
                        "Keep the indicator visible through blocks. Off hides it behind walls, which",
                        "is subtler but means you cannot read a spawner's timer from a doorway.")
                .define("showThroughWalls", true);
        // The validator accepts the three words in any letter case. SpawnerIndicator.format
        // lower-cases the value before switching, so "Ticks" works as well.
        TIME_FORMAT = b.comment(
                        "How the countdown is written.",
                        "  clock   - 9:59",
                        "  seconds - 599s",
                        "  ticks   - 11980t")
                .define("timeFormat", "clock",
                        o -> o instanceof String s && (s.equalsIgnoreCase("clock")
                                || s.equalsIgnoreCase("seconds") || s.equalsIgnoreCase("ticks")));
        // Multiplies the 0.025 base scale in render, so the allowed range of 0.25 to 4 gives
        // 0.00625 to 0.1 blocks per font unit.
        INDICATOR_SCALE = b.comment("Size multiplier for the whole indicator.")
                .defineInRange("indicatorScale", 1.0, 0.25, 4.0);
        INDICATOR_FULL_BRIGHT = b.comment(
                        "Light the indicator fully instead of by the light at the block. On, because",
                        "these things live in unlit dungeons, which is exactly where a countdown lit",
                        "by its surroundings would be unreadable.")
                .define("indicatorFullBright", true);
        // Applied as the y translation before scaling, so this value is in blocks.
        INDICATOR_HEIGHT = b.comment("Height above the spawner block that the text floats at.")
                .defineInRange("indicatorHeight", 1.15, 0.0, 4.0);
        b.pop();

        b.push("appearance");
        // When this is off, SpawnerParticles emits flame and smoke on every tick call, whatever
        // the state.
        SHOW_PARTICLES = b.comment(
                        "Replace the spawner's flame-and-smoke particles with ones that read its state:",
                        "sparse smoke while cooling, embers once it is armed.")
                .define("showParticles", true);
        TINT_DISPLAY_MOB = b.comment(
                        "Tint the little spinning mob inside the cage to match the spawner's state —",
                        "dimmed to near-black while on cooldown, lit once armed.")
                .define("tintDisplayMob", true);
        // Used as the blend factor k in beginTint, where each channel multiplier is 1 + (target -
        // 1) * k.
        TINT_STRENGTH = b.comment(
                        "How far that tint goes. 0 leaves the mob its normal colours, 1 pushes it all",
                        "the way to the state colour.")
                .defineInRange("tintStrength", 1.0, 0.0, 1.0);
        // The colours have no validator, so any string is stored. parse decides at read time and
        // accepts the value with or without a leading #.
        COLOR_COOLDOWN = b.comment("Colour while counting down to a respawn. RRGGBB hex.")
                .define("colorCooldown", "FF9E3D");
        COLOR_ARMED = b.comment("Colour while armed and waiting for a player to come into range.")
                .define("colorArmed", "6EE7A0");
        COLOR_ACTIVE = b.comment("Colour while its mob is out in the world.")
                .define("colorActive", "8AB4FF");
        b.pop();

        // Built once in the static initializer, so every value field is final and set before any
        // getter can run.
        SPEC = b.build();
    }

    private ClientConfig() {
    }

    /**
     * False until the client config file has loaded. Until then, every getter returns its built-in
     * default.
     */
    private static boolean ready() {
        return SPEC.isLoaded();
    }

    public static boolean showIndicator() {
        // Booleans use !ready() || value so they read true before loading, which matches every
        // boolean default above.
        return !ready() || SHOW_INDICATOR.get();
    }

    public static double indicatorRange() {
        // Numeric and string getters instead choose between the loaded value and a literal equal
        // to the define default.
        return ready() ? INDICATOR_RANGE.get() : 24.0;
    }

    public static boolean showWhenActive() {
        return !ready() || SHOW_WHEN_ACTIVE.get();
    }

    public static boolean showStateLabel() {
        return !ready() || SHOW_STATE_LABEL.get();
    }

    public static boolean showProgressBar() {
        return !ready() || SHOW_PROGRESS_BAR.get();
    }

    public static boolean showThroughWalls() {
        return !ready() || SHOW_THROUGH_WALLS.get();
    }

    public static String timeFormat() {
        return ready() ? TIME_FORMAT.get() : "clock";
    }

    public static double indicatorScale() {
        return ready() ? INDICATOR_SCALE.get() : 1.0;
    }

    public static boolean indicatorFullBright() {
        return !ready() || INDICATOR_FULL_BRIGHT.get();
    }

    public static double indicatorHeight() {
        return ready() ? INDICATOR_HEIGHT.get() : 1.15;
    }

    public static boolean showParticles() {
        return !ready() || SHOW_PARTICLES.get();
    }

    public static boolean tintDisplayMob() {
        return !ready() || TINT_DISPLAY_MOB.get();
    }

    public static double tintStrength() {
        return ready() ? TINT_STRENGTH.get() : 1.0;
    }

    /**
     * Must match the default strings given to define() above.
     */
    public static final int DEFAULT_COOLDOWN = 0xFF9E3D;
    public static final int DEFAULT_ARMED = 0x6EE7A0;
    public static final int DEFAULT_ACTIVE = 0x8AB4FF;

    public static int colorCooldown() {
        // Passing null before loading sends parse straight to the fallback.
        return parse(ready() ? COLOR_COOLDOWN.get() : null, DEFAULT_COOLDOWN);
    }

    public static int colorArmed() {
        return parse(ready() ? COLOR_ARMED.get() : null, DEFAULT_ARMED);
    }

    public static int colorActive() {
        return parse(ready() ? COLOR_ACTIVE.get() : null, DEFAULT_ACTIVE);
    }

    /**
     * Returns the low 24 bits as RGB, and callers add their own alpha.
     */
    private static int parse(String hex, int fallback) {
        if (hex == null) {
            return fallback;
        }
        // Trims spaces and one leading #, so " #8AB4FF " parses to 0x8AB4FF.
        String cleaned = hex.trim();
        if (cleaned.startsWith("#")) {
            cleaned = cleaned.substring(1);
        }
        try {
            // The mask drops any digits beyond six, so "1FF9E3D" gives 0xFF9E3D.
            return Integer.parseInt(cleaned, 16) & 0xFFFFFF;
        } catch (NumberFormatException ignored) {
            // Non-hex text ends here with the fallback, and so do eight digits such as FFFFFFFF,
            // which overflow int.
            return fallback;
        }
    }
}

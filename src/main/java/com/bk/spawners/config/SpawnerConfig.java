/*
 * Declares the mod's Forge config spec in one static block and turns it into per-spawner
 * rule-sets. The block pushes and pops nested sections (general; defaults with cycle, range, death
 * and spawning; protection; overrides) and builds SPEC last. Every reader of a config value checks
 * ready() first and falls back to hard-coded defaults until SPEC is loaded. handles() applies the
 * filter lists. rulesFor() copies the [defaults] values into a new SpawnerRules, layers matching
 * dimension and then entity override lines onto it, and caches the result per dimension and
 * entity. The cache lasts until invalidate() clears it and bumps the epoch that callers can
 * compare.
 */
package com.bk.spawners.config;

import com.bk.spawners.BKSpawners;

import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.Nullable;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.common.ForgeConfigSpec;

/**
 * Every behavioural knob this mod exposes, read through one class so callers never touch
 * {@link ForgeConfigSpec.ConfigValue} directly and get the hard-coded defaults until the
 * config has been loaded.
 *
 * <p>Rules are resolved in order:
 * <ol>
 *   <li>the values in the [defaults] section,</li>
 *   <li>dimension overrides, then entity overrides — so the more specific one wins.</li>
 * </ol>
 */
public final class SpawnerConfig {

    /**
     * Built once at the end of the static block from every value defined there; ready() reads its
     * isLoaded() state to choose between the stored values and the hard-coded fallbacks.
     */
    public static final ForgeConfigSpec SPEC;

    // ---- which spawners this mod touches at all --------------------------------------
    private static final ForgeConfigSpec.BooleanValue ENABLED;
    /**
     * handles() treats only a case-insensitive "whitelist" as whitelist mode, and any other stored
     * text as blacklist mode.
     */
    private static final ForgeConfigSpec.ConfigValue<String> FILTER_MODE;
    /**
     * Entries are matched against ResourceLocation.toString(), e.g. "minecraft:the_nether",
     * ignoring letter case and surrounding spaces.
     */
    private static final ForgeConfigSpec.ConfigValue<List<? extends String>> DIMENSION_FILTER;
    private static final ForgeConfigSpec.ConfigValue<List<? extends String>> ENTITY_FILTER;

    // ---- timing ---------------------------------------------------------------------
    private static final ForgeConfigSpec.IntValue CYCLE_TICKS;
    /**
     * Unlike cycleTicks, spawnRetryTicks and checkIntervalTicks, this one and the jitter may be 0,
     * per their ranges below.
     */
    private static final ForgeConfigSpec.IntValue DEATH_COOLDOWN_TICKS;
    private static final ForgeConfigSpec.IntValue COOLDOWN_JITTER_TICKS;
    private static final ForgeConfigSpec.IntValue SPAWN_RETRY_TICKS;
    private static final ForgeConfigSpec.IntValue CHECK_INTERVAL_TICKS;
    private static final ForgeConfigSpec.BooleanValue HARD_REFRESH;

    // ---- awareness ------------------------------------------------------------------
    private static final ForgeConfigSpec.DoubleValue ACTIVATION_RANGE;
    private static final ForgeConfigSpec.DoubleValue RESET_RANGE;
    private static final ForgeConfigSpec.BooleanValue RESET_ON_LEAVE_AREA;

    // ---- placement ------------------------------------------------------------------
    private static final ForgeConfigSpec.IntValue SPAWN_RANGE;
    private static final ForgeConfigSpec.IntValue SPAWN_ATTEMPTS;
    private static final ForgeConfigSpec.DoubleValue TETHER_RANGE;
    private static final ForgeConfigSpec.IntValue SPAWN_COUNT;

    // ---- death-triggered cleanup ----------------------------------------------------
    private static final ForgeConfigSpec.BooleanValue RESET_ON_PLAYER_DEATH;
    private static final ForgeConfigSpec.DoubleValue DEATH_RESET_RADIUS;
    private static final ForgeConfigSpec.DoubleValue DEATH_RESET_GUARD_RANGE;

    // ---- mob behaviour --------------------------------------------------------------
    private static final ForgeConfigSpec.BooleanValue RESPECT_MOB_SPAWN_RULES;
    private static final ForgeConfigSpec.BooleanValue ALLOW_IN_PEACEFUL;
    private static final ForgeConfigSpec.BooleanValue PERSISTENT_MOBS;
    private static final ForgeConfigSpec.BooleanValue SPAWN_EFFECTS;
    private static final ForgeConfigSpec.BooleanValue FORCE_SPAWN_AT_BLOCK;
    private static final ForgeConfigSpec.IntValue MISS_TOLERANCE;

    // ---- protection -----------------------------------------------------------------
    private static final ForgeConfigSpec.BooleanValue INDESTRUCTIBLE;
    private static final ForgeConfigSpec.BooleanValue CREATIVE_BYPASS;
    private static final ForgeConfigSpec.BooleanValue EXPLOSION_PROOF;
    private static final ForgeConfigSpec.BooleanValue MOB_GRIEF_PROOF;

    // ---- overrides ------------------------------------------------------------------
    private static final ForgeConfigSpec.ConfigValue<List<? extends String>> DIMENSION_OVERRIDES;
    /**
     * The spec checks only that each element is a String; the "id | key=value" text is parsed on
     * each resolve, so a malformed fragment is logged and skipped then rather than rejected at
     * load.
     */
    private static final ForgeConfigSpec.ConfigValue<List<? extends String>> ENTITY_OVERRIDES;

    // ---- resolution cache, keyed "dimension|entity" ---------------------------------
    private static final Map<String, SpawnerRules> RESOLVED = new ConcurrentHashMap<>();

    /** Bumped by {@link #invalidate()} each time the resolved rules are discarded. */
    private static volatile int epoch;

    /**
     * Holds only static state and is never instantiated.
     */
    private SpawnerConfig() {
    }

    static {
        // Every push below must be matched by a pop before build(); the TOML paths follow the push
        // nesting, e.g. defaults.cycle.cycleTicks and defaults.range.activationRange.
        ForgeConfigSpec.Builder b = new ForgeConfigSpec.Builder();

        b.comment("Which spawners this mod takes over.").push("general");

        ENABLED = b.comment(
                "Master switch. Off means every spawner in the world reverts to vanilla",
                "behaviour, including ones already mid-cycle.").define("enabled", true);

        // The validator accepts only the two mode names, in any letter case.
        FILTER_MODE = b.comment(
                        "How the two lists below are read.",
                        "  blacklist - every spawner uses this mod's rules EXCEPT those listed",
                        "  whitelist - ONLY the listed spawners use this mod's rules")
                .define("filterMode", "blacklist", o -> o instanceof String s
                        && (s.equalsIgnoreCase("blacklist") || s.equalsIgnoreCase("whitelist")));

        // defineListAllowEmpty lets the list be [], which contains() treats as matching nothing.
        DIMENSION_FILTER = b.comment(
                        "Dimensions this applies to, by id. Read as a blacklist or whitelist per",
                        "filterMode above. Example: [\"minecraft:the_nether\", \"minecraft:the_end\"]")
                .defineListAllowEmpty("dimensionFilter", List.of(), o -> o instanceof String);

        ENTITY_FILTER = b.comment(
                        "Spawners set to these mobs, by entity id. Read as a blacklist or whitelist",
                        "per filterMode above. Useful for a mod's boss or wave spawners that expect",
                        "their own behaviour. Example: [\"minecraft:silverfish\"]")
                .defineListAllowEmpty("entityFilter", List.of(), o -> o instanceof String);

        b.pop();

        b.comment(
                "The default rules. Every value here can be overridden per dimension or per mob",
                "in the [overrides] section at the bottom of this file.").push("defaults");

        b.comment("The clock. 20 ticks = 1 second, 6000 ticks = 5 minutes.").push("cycle");

        // Bounds run from 20 ticks (1 second) to 1728000 ticks (86400 seconds, 24 hours at 20
        // ticks per second). Override values do not pass through these range checks, because
        // SpawnerRules.apply parses them directly.
        CYCLE_TICKS = b.comment(
                        "How long a spawned mob lives before the spawner replaces it.",
                        "When this elapses the tied mob is removed and a fresh one spawns immediately.")
                .defineInRange("cycleTicks", 6000, 20, 1728000);

        HARD_REFRESH = b.comment(
                        "Whether that replacement happens on the dot even with a player standing",
                        "there fighting the mob. Off defers the swap until no player is within",
                        "activationRange, so a mob never vanishes mid-fight.")
                .define("hardRefresh", true);

        DEATH_COOLDOWN_TICKS = b.comment(
                        "After the tied mob is KILLED, how long before the spawner may spawn again.",
                        "This is the countdown shown on the block.")
                .defineInRange("deathCooldownTicks", 6000, 0, 1728000);

        // The upper bound of 72000 ticks caps the spread at one hour.
        COOLDOWN_JITTER_TICKS = b.comment(
                        "Random spread added to each cooldown, up to this many ticks. Keeps a room",
                        "full of spawners from respawning in lockstep. 0 disables it.")
                .defineInRange("cooldownJitterTicks", 0, 0, 72000);

        SPAWN_RETRY_TICKS = b.comment(
                        "If the spawner was ready but found nowhere to put the mob (every candidate",
                        "position was solid), how long before it tries again.")
                .defineInRange("spawnRetryTicks", 40, 1, 1200);

        CHECK_INTERVAL_TICKS = b.comment(
                        "How often a spawner re-evaluates its state. Purely a performance dial —",
                        "a mob's death is handled the instant it happens regardless of this.")
                .defineInRange("checkIntervalTicks", 5, 1, 100);

        b.pop();

        b.push("range");

        ACTIVATION_RANGE = b.comment(
                        "A player within this many blocks arms the spawner: if it holds no mob and is",
                        "off cooldown, it spawns one. Vanilla's equivalent is 16.")
                .defineInRange("activationRange", 32.0, 1.0, 256.0);

        RESET_RANGE = b.comment(
                        "With no player within this many blocks, the spawner wipes its mob and rearms,",
                        "so walking away and coming back gives you a fresh enemy. Should be comfortably",
                        "larger than activationRange.",
                        "NOTE: a spawner only runs while its chunk is loaded, so a value beyond your",
                        "simulation distance (10 chunks / 160 blocks by default) is only reached in the",
                        "band where the chunk still ticks. Leaving entirely unloads the chunk, which",
                        "rearms the spawner anyway.")
                .defineInRange("resetRange", 128.0, 1.0, 512.0);

        RESET_ON_LEAVE_AREA = b.comment(
                        "Whether leaving that radius resets the spawner at all.")
                .define("resetOnLeaveArea", true);

        SPAWN_RANGE = b.comment(
                        "Horizontal radius, in blocks, the mob may be placed within.")
                .defineInRange("spawnRange", 4, 0, 32);

        SPAWN_ATTEMPTS = b.comment(
                        "How many positions to try before giving up and waiting spawnRetryTicks.",
                        "Higher values dig a mob out of tighter rooms.")
                .defineInRange("spawnAttempts", 12, 1, 64);

        TETHER_RANGE = b.comment(
                        "If above 0, a tied mob that wanders further than this from its spawner is",
                        "pulled back. 0 lets mobs chase you as far as they like.")
                .defineInRange("tetherRange", 0.0, 0.0, 256.0);

        SPAWN_COUNT = b.comment(
                        "How many mobs a spawner holds at once. The design assumes 1; raising it makes",
                        "the spawner keep that many alive, all sharing one cycle clock.")
                .defineInRange("spawnCount", 1, 1, 16);

        b.pop();

        b.comment("What a player's death does to the spawners around them.").push("death");

        RESET_ON_PLAYER_DEATH = b.define("resetOnPlayerDeath", true);

        DEATH_RESET_RADIUS = b.comment(
                        "Spawners within this many blocks of where the player died are reset: their",
                        "mob is removed and they rearm immediately.")
                .defineInRange("deathResetRadius", 64.0, 0.0, 512.0);

        DEATH_RESET_GUARD_RANGE = b.comment(
                        "A spawner is spared that reset if any OTHER living player is within this many",
                        "blocks of it, so one player dying does not yank the enemy out of a teammate's",
                        "fight. 0 resets regardless of who else is around.")
                .defineInRange("deathResetGuardRange", 32.0, 0.0, 512.0);

        b.pop();

        b.push("spawning");

        RESPECT_MOB_SPAWN_RULES = b.comment(
                        "Off by default — this is what makes spawners ignore light level.",
                        "Off: a position is acceptable if the mob physically fits and no other mod",
                        "     explicitly vetoes it.",
                        "On:  the mob's own spawn rules are consulted too, which for most hostiles",
                        "     means darkness is required again.")
                .define("respectMobSpawnRules", false);

        ALLOW_IN_PEACEFUL = b.comment(
                        "Spawn hostile mobs even on Peaceful. Minecraft removes hostiles on Peaceful",
                        "every tick, so this mostly produces mobs that vanish immediately.")
                .define("allowInPeaceful", false);

        PERSISTENT_MOBS = b.comment(
                        "Mark spawned mobs as persistent so the game's own despawn rules never remove",
                        "them. Their lifetime is the spawner's business, not the mob cap's.")
                .define("persistentMobs", true);

        SPAWN_EFFECTS = b.comment(
                        "Play the puff of smoke and the spawn sound when a mob appears.")
                .define("spawnEffects", true);

        FORCE_SPAWN_AT_BLOCK = b.comment(
                        "If every candidate position was blocked, spawn on top of the spawner itself",
                        "rather than waiting. Guarantees the enemy exists in cramped rooms, at the",
                        "cost of the mob sometimes appearing right on the block.")
                .define("forceSpawnAtBlock", false);

        MISS_TOLERANCE = b.comment(
                        "How many consecutive checks a tied mob may go unfound before the spawner",
                        "concludes it is gone and starts its cooldown. Guards against a mob that walked",
                        "into an unloaded chunk being treated as dead. Only reached for mobs removed",
                        "without dying, e.g. by /kill.")
                .defineInRange("missTolerance", 6, 1, 200);

        // Closes "spawning" and then "defaults", returning to the root before "protection" is
        // pushed.
        b.pop();
        b.pop();

        b.comment("Spawners are meant to be permanent fixtures of a dungeon.").push("protection");

        INDESTRUCTIBLE = b.comment("Stop players breaking a spawner.").define("indestructible", true);

        CREATIVE_BYPASS = b.comment(
                        "Let creative-mode players break them anyway. Leave this on unless you want a",
                        "spawner you place to be genuinely unremovable without commands.")
                .define("creativeBypass", true);

        EXPLOSION_PROOF = b.comment(
                        "Remove spawners from the blocks any explosion would destroy.")
                .define("explosionProof", true);

        MOB_GRIEF_PROOF = b.comment(
                        "Stop mobs that break blocks (the wither, ravagers) destroying spawners.",
                        "NOTE: spawners are additionally added to the minecraft:dragon_immune block tag",
                        "by this mod's data, which no config value can switch off — the ender dragon",
                        "reads that tag directly rather than firing an event anything can cancel.")
                .define("mobGriefProof", true);

        b.pop();

        // The key list shown in this comment is SpawnerRules.KEY_LIST, so a key added to
        // SpawnerRules.apply must also be added there to appear in the file's guidance.
        b.comment(
                "Per-dimension and per-mob rule changes.",
                "",
                "One override per line, in the form:",
                "    \"<id> | key=value | key=value\"",
                "",
                "where <id> is a dimension id or an entity id, and the keys are any of the",
                "values from the [defaults] section above:",
                "    " + SpawnerRules.KEY_LIST,
                "",
                "A mob override beats a dimension override for the same key. Examples:",
                "    dimensionOverrides = [\"minecraft:the_nether | cycleTicks=6000 | activationRange=24\"]",
                "    entityOverrides    = [\"minecraft:blaze | spawnCount=2 | tetherRange=24\",",
                "                          \"minecraft:wither_skeleton | deathCooldownTicks=24000\"]")
                .push("overrides");

        // As with the filter lists, only String elements are checked here; the override format is
        // read later by applyMatching.
        DIMENSION_OVERRIDES = b.defineListAllowEmpty("dimensionOverrides", List.of(), o -> o instanceof String);

        ENTITY_OVERRIDES = b.defineListAllowEmpty("entityOverrides", List.of(), o -> o instanceof String);

        b.pop();

        // Must stay last, because values defined after build() would not belong to SPEC.
        SPEC = b.build();
    }

    // =====================================================================================
    // Resolution

    /** True once Forge has baked the values; before that the hard-coded defaults apply. */
    private static boolean ready() {
        return SPEC.isLoaded();
    }

    /** Drops every cached rule-set and bumps the epoch. */
    public static void invalidate() {
        // Rule-sets resolved before the config loaded, or before a config change, stay in this map
        // until this runs, since rulesFor never checks whether an entry is out of date.
        RESOLVED.clear();
        epoch++;
    }

    /**
     * Callers can compare this against a value they saved earlier to tell that rule-sets they hold
     * from rulesFor may no longer match the config.
     */
    public static int epoch() {
        return epoch;
    }

    public static boolean enabled() {
        // Before load this returns true, matching the define default, so the mod runs with its
        // defaults; after load the stored value decides. The four protection getters below follow
        // the same pattern, and their defaults are also true.
        return !ready() || ENABLED.get();
    }

    public static boolean indestructible() {
        return !ready() || INDESTRUCTIBLE.get();
    }

    public static boolean creativeBypass() {
        return !ready() || CREATIVE_BYPASS.get();
    }

    public static boolean explosionProof() {
        return !ready() || EXPLOSION_PROOF.get();
    }

    public static boolean mobGriefProof() {
        return !ready() || MOB_GRIEF_PROOF.get();
    }

    /** Whether this mod should drive a spawner in this dimension holding this mob at all. */
    public static boolean handles(ResourceLocation dimension, @Nullable ResourceLocation entity) {
        if (!enabled()) {
            return false;
        }
        // Before load the filter lists cannot be read. Their defaults are empty lists in blacklist
        // mode, which handles every spawner, so returning true matches the defaults.
        if (!ready()) {
            return true;
        }
        boolean whitelist = "whitelist".equalsIgnoreCase(FILTER_MODE.get());
        // A null entity only skips the entity list, so an empty spawner can still be listed by its
        // dimension.
        boolean listed = contains(DIMENSION_FILTER.get(), dimension)
                || (entity != null && contains(ENTITY_FILTER.get(), entity));
        // A spawner counts as listed if either its dimension or its mob is listed. Comparing
        // whitelist with listed yields true for listed spawners in whitelist mode and unlisted
        // ones in blacklist mode. E.g. in blacklist mode with entityFilter
        // ["minecraft:silverfish"], a silverfish spawner gives listed=true and whitelist=false, so
        // false. A whitelist with both lists empty handles no spawner.
        return whitelist == listed;
    }

    private static boolean contains(List<? extends String> list, ResourceLocation id) {
        // Returns early for the usual empty list, skipping the toString below.
        if (list.isEmpty()) {
            return false;
        }
        String key = id.toString();
        for (String entry : list) {
            // Entries are trimmed and compared ignoring case, so " Minecraft:The_Nether" matches
            // minecraft:the_nether.
            if (key.equalsIgnoreCase(entry.trim())) {
                return true;
            }
        }
        return false;
    }

    /**
     * The rules that apply to a spawner of {@code entity} in {@code dimension}. mob > dimension
     * > defaults, and a null {@code entity} (an empty spawner) gets the dimension-level rules.
     */
    public static SpawnerRules rulesFor(ResourceLocation dimension, @Nullable ResourceLocation entity) {
        // A null entity concatenates as the text "null", so all empty spawners in a dimension
        // share one key, e.g. "minecraft:overworld|null".
        String key = dimension + "|" + entity;
        // Every caller with the same key gets the same cached instance, so changing its fields
        // changes them for all those callers; SpawnerRules.copy() gives an independent set.
        SpawnerRules cached = RESOLVED.get(key);
        if (cached != null) {
            return cached;
        }
        // The get and the put are separate steps, so two threads may resolve the same key at once;
        // both results come from the same config, and the later put replaces the earlier one.
        SpawnerRules resolved = resolve(dimension, entity);
        RESOLVED.put(key, resolved);
        return resolved;
    }

    private static SpawnerRules resolve(ResourceLocation dimension, @Nullable ResourceLocation entity) {
        SpawnerRules rules = defaults();
        // Before load, override lines cannot be read, so the plain field defaults of SpawnerRules
        // are used.
        if (!ready()) {
            return rules;
        }
        // Dimension lines are applied before entity lines, so for a key set by both the entity
        // value is written last and wins.
        applyMatching(rules, DIMENSION_OVERRIDES.get(), dimension);
        if (entity != null) {
            applyMatching(rules, ENTITY_OVERRIDES.get(), entity);
        }
        return rules;
    }

    private static SpawnerRules defaults() {
        // The field initialisers of SpawnerRules match the define defaults above, and that is what
        // callers get before load.
        SpawnerRules rules = new SpawnerRules();
        if (!ready()) {
            return rules;
        }
        // Each call copies every config value into a fresh SpawnerRules, so overrides applied
        // afterwards never alter the spec values or another spawner's rules.
        rules.cycleTicks = CYCLE_TICKS.get();
        rules.deathCooldownTicks = DEATH_COOLDOWN_TICKS.get();
        rules.cooldownJitterTicks = COOLDOWN_JITTER_TICKS.get();
        rules.spawnRetryTicks = SPAWN_RETRY_TICKS.get();
        rules.checkIntervalTicks = CHECK_INTERVAL_TICKS.get();
        rules.hardRefresh = HARD_REFRESH.get();
        rules.activationRange = ACTIVATION_RANGE.get();
        rules.resetRange = RESET_RANGE.get();
        rules.resetOnLeaveArea = RESET_ON_LEAVE_AREA.get();
        rules.spawnRange = SPAWN_RANGE.get();
        rules.spawnAttempts = SPAWN_ATTEMPTS.get();
        rules.tetherRange = TETHER_RANGE.get();
        rules.spawnCount = SPAWN_COUNT.get();
        rules.resetOnPlayerDeath = RESET_ON_PLAYER_DEATH.get();
        rules.deathResetRadius = DEATH_RESET_RADIUS.get();
        rules.deathResetGuardRange = DEATH_RESET_GUARD_RANGE.get();
        rules.respectMobSpawnRules = RESPECT_MOB_SPAWN_RULES.get();
        rules.allowInPeaceful = ALLOW_IN_PEACEFUL.get();
        rules.persistentMobs = PERSISTENT_MOBS.get();
        rules.spawnEffects = SPAWN_EFFECTS.get();
        rules.forceSpawnAtBlock = FORCE_SPAWN_AT_BLOCK.get();
        rules.missTolerance = MISS_TOLERANCE.get();
        return rules;
    }

    /** Apply every line of {@code lines} whose id is {@code id} onto {@code rules}, in order. */
    private static void applyMatching(SpawnerRules rules, List<? extends String> lines, ResourceLocation id) {
        // The id is lower-cased once and each line's id is lower-cased before comparing, so id
        // matching ignores case. The keys passed to apply are still matched case-sensitively.
        String wanted = id.toString().toLowerCase(Locale.ROOT);
        for (String line : lines) {
            // String.split takes a regex, so the pipe is escaped. E.g. "minecraft:blaze |
            // spawnCount=2 | tetherRange=24" splits into the id and two fragments. A line made
            // only of pipes splits into nothing, which the next check skips.
            String[] parts = line.split("\\|");
            if (parts.length == 0) {
                continue;
            }
            // Every line whose id matches is applied, in list order, so a later line overrides an
            // earlier one for the same key.
            if (!parts[0].trim().toLowerCase(Locale.ROOT).equals(wanted)) {
                continue;
            }
            for (int i = 1; i < parts.length; i++) {
                String pair = parts[i].trim();
                if (pair.isEmpty()) {
                    continue;
                }
                // eq is -1 when there is no '=' and 0 when the key is empty, e.g. "=5"; both cases
                // are rejected. Only the first '=' splits the fragment, so any later '=' stays
                // part of the value.
                int eq = pair.indexOf('=');
                if (eq <= 0) {
                    BKSpawners.LOGGER.warn("Ignoring spawner override fragment '{}' for {}: expected key=value", pair, wanted);
                    continue;
                }
                // The lower-cased id is passed only as context for apply's warning messages.
                rules.apply(pair.substring(0, eq).trim(), pair.substring(eq + 1).trim(), wanted);
            }
        }
    }
}

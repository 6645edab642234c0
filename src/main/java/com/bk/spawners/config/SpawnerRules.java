package com.bk.spawners.config;

import com.bk.spawners.BKSpawners;

/**
 * The resolved rule-set a single spawner runs on: the config defaults with any matching
 * dimension and entity overrides applied, held in plain mutable fields.
 */
public final class SpawnerRules {

    // ---- timing ---------------------------------------------------------------------

    /** Ticks a spawned mob is allowed to live before the spawner swaps it out. */
    public int cycleTicks = 6000;

    /** Ticks to wait after the tied mob is killed before spawning again. */
    public int deathCooldownTicks = 6000;

    /** Random extra delay added to each cooldown, so every spawner in a room does not
     * respawn on the same tick. 0 disables the jitter. */
    public int cooldownJitterTicks = 0;

    /** How long to wait after a failed spawn attempt before trying again, e.g. when the
     * spawner is walled in and no position was free. */
    public int spawnRetryTicks = 40;

    /** How often a spawner re-evaluates its state, in ticks. Lower is snappier, higher is kinder
     * to the server. Death is detected the instant it happens regardless of this value. */
    public int checkIntervalTicks = 5;

    // ---- awareness ------------------------------------------------------------------

    /** A player within this many blocks arms the spawner: while no mob is
     * held and the cooldown is clear, it spawns one. Vanilla's equivalent is 16. */
    public double activationRange = 32.0;

    /** With no player within this many blocks, the spawner drops its mob and rearms, so walking
     * away and coming back gives a fresh enemy. Should be comfortably larger than
     * {@link #activationRange}. */
    public double resetRange = 128.0;

    /** Whether leaving {@link #resetRange} resets the spawner at all. */
    public boolean resetOnLeaveArea = true;

    // ---- placement ------------------------------------------------------------------

    /** Horizontal radius, in blocks, the mob may be placed within. */
    public int spawnRange = 4;

    /** How many random positions to try before giving up and waiting for {@link #spawnRetryTicks}. */
    public int spawnAttempts = 12;

    /** If above 0, a tied mob that wanders further than this from the spawner is pulled back.
     * 0 lets mobs hunt the player as far as they like. */
    public double tetherRange = 0.0;

    /** How many mobs to keep alive at a time. The design assumes 1; raising it makes the spawner
     * keep that many alive, all sharing one cycle clock. */
    public int spawnCount = 1;

    /** Swap the mob on the timer even if a player is nearby and fighting it. When false the
     * swap is deferred until no player is within the activation radius, so a mob never
     * disappears mid-fight. */
    public boolean hardRefresh = true;

    // ---- mob behaviour --------------------------------------------------------------

    /** Run the mob's own spawn-condition checks too. Off by default, which is what makes
     * spawners ignore light level. */
    public boolean respectMobSpawnRules = false;

    /** Spawn hostile mobs even on Peaceful, where the game removes them again almost at once. */
    public boolean allowInPeaceful = false;

    /** Mark spawned mobs persistent so the game's own despawning never removes them. */
    public boolean persistentMobs = true;

    /** Play the smoke particle and spawn sound so the player sees the enemy arrive. */
    public boolean spawnEffects = true;

    /** Spawn on top of the spawner instead of waiting when every candidate position is blocked.
     * Guarantees progress in a fully enclosed cell. */
    public boolean forceSpawnAtBlock = false;

    /** How many consecutive checks a tied mob may go unfound before the spawner concludes it is
     * gone and starts a cooldown. Guards against a mob that walked into an unloaded chunk being
     * treated as dead. */
    public int missTolerance = 6;

    // ---- death-triggered cleanup ----------------------------------------------------

    /** Reset spawners near a player whenever that player dies. */
    public boolean resetOnPlayerDeath = true;

    /** Spawners within this many blocks of the death point are reset. */
    public double deathResetRadius = 64.0;

    /** Spare a spawner from the death reset if someone OTHER than the dead player is still that
     * close. 0 disables the guard and resets regardless of who else is around. */
    public double deathResetGuardRange = 32.0;

    /** Copy of this rule-set with every field duplicated. */
    public SpawnerRules copy() {
        // Every field must be listed here; one left out resets to its initializer in the copy. A
        // new field also needs a define in SpawnerConfig, a line in its defaults(), a case in
        // apply() and an entry in KEY_LIST.
        SpawnerRules out = new SpawnerRules();
        out.cycleTicks = cycleTicks;
        out.deathCooldownTicks = deathCooldownTicks;
        out.cooldownJitterTicks = cooldownJitterTicks;
        out.spawnRetryTicks = spawnRetryTicks;
        out.checkIntervalTicks = checkIntervalTicks;
        out.activationRange = activationRange;
        out.resetRange = resetRange;
        out.spawnRange = spawnRange;
        out.spawnAttempts = spawnAttempts;
        out.tetherRange = tetherRange;
        out.spawnCount = spawnCount;
        out.hardRefresh = hardRefresh;
        out.resetOnLeaveArea = resetOnLeaveArea;
        out.respectMobSpawnRules = respectMobSpawnRules;
        out.allowInPeaceful = allowInPeaceful;
        out.persistentMobs = persistentMobs;
        out.spawnEffects = spawnEffects;
        out.forceSpawnAtBlock = forceSpawnAtBlock;
        out.missTolerance = missTolerance;
        out.resetOnPlayerDeath = resetOnPlayerDeath;
        out.deathResetRadius = deathResetRadius;
        out.deathResetGuardRange = deathResetGuardRange;
        return out;
    }

    /** Apply one {@code key=value} fragment from an override line. Unknown keys and values that
     * are not numbers are logged and ignored. */
    public void apply(String key, String value, String context) {
        // Only the parse calls can throw NumberFormatException. Boolean.parseBoolean never throws
        // and reads anything other than "true", in any case, as false, so "yes" or "on" turns a
        // flag off without a warning.
        try {
            switch (key) {
                // Override values skip the range checks the config spec applies. Only
                // checkIntervalTicks, spawnAttempts, spawnCount and missTolerance are floored at
                // 1, so cycleTicks=0 or a negative value is taken as given.
                case "cycleTicks" -> cycleTicks = Integer.parseInt(value);
                case "deathCooldownTicks" -> deathCooldownTicks = Integer.parseInt(value);
                case "cooldownJitterTicks" -> cooldownJitterTicks = Integer.parseInt(value);
                case "spawnRetryTicks" -> spawnRetryTicks = Integer.parseInt(value);
                // Floored at 1, the spec's own minimum, so an override of 0 or less becomes 1.
                case "checkIntervalTicks" -> checkIntervalTicks = Math.max(1, Integer.parseInt(value));
                // Range keys take decimals; an integer such as 24 parses as 24.0.
                case "activationRange" -> activationRange = Double.parseDouble(value);
                case "resetRange" -> resetRange = Double.parseDouble(value);
                case "spawnRange" -> spawnRange = Integer.parseInt(value);
                case "spawnAttempts" -> spawnAttempts = Math.max(1, Integer.parseInt(value));
                case "tetherRange" -> tetherRange = Double.parseDouble(value);
                case "spawnCount" -> spawnCount = Math.max(1, Integer.parseInt(value));
                case "hardRefresh" -> hardRefresh = Boolean.parseBoolean(value);
                case "resetOnLeaveArea" -> resetOnLeaveArea = Boolean.parseBoolean(value);
                case "respectMobSpawnRules" -> respectMobSpawnRules = Boolean.parseBoolean(value);
                case "allowInPeaceful" -> allowInPeaceful = Boolean.parseBoolean(value);
                case "persistentMobs" -> persistentMobs = Boolean.parseBoolean(value);
                case "spawnEffects" -> spawnEffects = Boolean.parseBoolean(value);
                case "forceSpawnAtBlock" -> forceSpawnAtBlock = Boolean.parseBoolean(value);
                case "missTolerance" -> missTolerance = Math.max(1, Integer.parseInt(value));
                case "resetOnPlayerDeath" -> resetOnPlayerDeath = Boolean.parseBoolean(value);
                case "deathResetRadius" -> deathResetRadius = Double.parseDouble(value);
                case "deathResetGuardRange" -> deathResetGuardRange = Double.parseDouble(value);
                // Keys must match exactly, including case, so "CycleTicks" lands here.
                default -> BKSpawners.LOGGER.warn("Ignoring unknown spawner override key '{}' in override for {}", key, context);
            }
        } catch (NumberFormatException e) {
            // The assignment never ran, so the field keeps whatever the defaults or an earlier
            // override set.
            BKSpawners.LOGGER.warn("Ignoring spawner override '{}={}' for {}: not a number", key, value, context);
        }
    }

    /**
     * Must name exactly the case labels in apply(). SpawnerConfig writes it into the [overrides]
     * comment of the config file, where users read which keys exist.
     */
    public static final String KEY_LIST = "cycleTicks, deathCooldownTicks, cooldownJitterTicks, spawnRetryTicks, "
            + "checkIntervalTicks, activationRange, resetRange, spawnRange, spawnAttempts, "
            + "tetherRange, spawnCount, hardRefresh, resetOnLeaveArea, respectMobSpawnRules, allowInPeaceful, "
            + "persistentMobs, spawnEffects, forceSpawnAtBlock, missTolerance, resetOnPlayerDeath, "
            + "deathResetRadius, deathResetGuardRange";
}

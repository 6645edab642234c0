/*
 * Tracks one spawner's wave of tied mobs: the entity ids it owns, when the current wave's leash
 * runs out (nextCycle) and when the next spawn may happen (nextSpawn). serverTick drives it on a
 * position-salted interval. Each check refreshes the ties, wipes or tethers the wave depending on
 * player distance and expiry, then tops it up through SpawnerLogic, which is handed this state.
 * Rules are cached per config epoch by isHandled, and rules() returns the fallback until that has
 * resolved them. Ties, deadlines and the generation counter persist under one compound key, and
 * sync marks the block entity dirty and sends a block update after changes.
 */
package com.bk.spawners.spawner;

import com.bk.spawners.config.SpawnerConfig;
import com.bk.spawners.config.SpawnerRules;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.BaseSpawner;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public final class SpawnerState {

    private static final String ROOT = "BKSpawners";

    /**
     * One tied mob: its UUID, its last seen block position packed into a long (meaningful only
     * while hasLastPos is set), and how many consecutive counted checks failed to find it alive.
     */
    private static final class Tie {
        final UUID id;
        long lastPos;
        boolean hasLastPos;
        int misses;

        Tie(UUID id) {
            this.id = id;
        }
    }

    private final List<Tie> ties = new ArrayList<>();
    private long nextCycle;
    private long nextSpawn;
    private long lastTick;
    /**
     * Incremented by every wipe and persisted with the deadlines.
     */
    private int generation;

    /** Cached so the handled/rules lookup runs at most once per config change. */
    @Nullable private SpawnerRules rules;
    private boolean handled;
    /**
     * Config epoch the cached handled/rules values belong to; isHandled re-resolves both whenever
     * SpawnerConfig.epoch() differs from it.
     */
    private int rulesEpoch = -1;

    /** Per-position offset so neighbouring spawners don't all tick on the same game time. */
    private int tickSalt;
    /**
     * The salt needs the block position, which is first known in serverTick, so it is computed
     * lazily there.
     */
    private boolean saltReady;

    /** Whether strays have been reconciled since the last load, wipe or lost tie. */
    private transient boolean sweptForStrays;

    // ------------------------------------------------------------------ queries

    public boolean isHandled(Level level, BlockPos pos, BaseSpawner spawner) {
        int epoch = SpawnerConfig.epoch();
        if (rulesEpoch != epoch) {
            rulesEpoch = epoch;
            handled = SpawnerLogic.resolveHandled(spawner, level, pos);
            // Rules stay null for unhandled spawners, so rules() then answers with FALLBACK_RULES.
            rules = handled ? SpawnerLogic.resolveRules(spawner, level, pos) : null;
        }
        return handled;
    }

    public SpawnerRules rules() {
        return rules != null ? rules : SpawnerLogic.FALLBACK_RULES;
    }

    public void invalidateRules() {
        // Makes the next isHandled call re-resolve, unless SpawnerConfig.epoch() itself is -1.
        rulesEpoch = -1;
    }

    public boolean isActive() {
        return !ties.isEmpty();
    }

    public boolean isCoolingDown(long gameTime) {
        // An alive wave never counts as cooling down, even before nextSpawn.
        return ties.isEmpty() && gameTime < nextSpawn;
    }

    /** Ticks until the current wave's leash expires, or until the next spawn while cooling down. */
    public long ticksRemaining(long gameTime) {
        long target = ties.isEmpty() ? nextSpawn : nextCycle;
        // Clamped so an overdue deadline reads 0: nextSpawn 1000 at game time 1200 gives 0, not
        // -200.
        return Math.max(0L, target - gameTime);
    }

    public int generation() {
        return generation;
    }

    public int tieCount() {
        return ties.size();
    }

    /**
     * A linear scan; adopt relies on it to keep each UUID in the list at most once.
     */
    public boolean owns(UUID id) {
        for (int i = 0; i < ties.size(); i++) {
            if (ties.get(i).id.equals(id)) return true;
        }
        return false;
    }

    // ------------------------------------------------------------------ tick

    public void serverTick(ServerLevel level, BlockPos pos, BaseSpawner spawner) {
        SpawnerRules rules = rules();
        long now = level.m_46467_();

        if (!saltReady) {
            // floorMod keeps the salt in 0..1023 even for negative hash codes. With
            // checkIntervalTicks 20 and salt 7, checks run only when (now + 7) % 20 == 0, at times
            // 13, 33, 53 and so on.
            tickSalt = Math.floorMod(pos.hashCode(), 1024);
            saltReady = true;
        }
        if (rules.checkIntervalTicks > 1
                && Math.floorMod(now + tickSalt, rules.checkIntervalTicks) != 0) {
            return;
        }

        // Long gap since the last check: drop the wave and restart the timeline.
        if (lastTick != 0 && now - lastTick > rules.cycleTicks) {
            wipe(level);
            nextSpawn = now;
        }
        // Clock went backwards: clamp deadlines so they cannot sit out the whole jump.
        if (now < lastTick) {
            // With lastTick 2000, now 500 and cycleTicks 600, nextCycle is capped at 1100.
            nextCycle = Math.min(nextCycle, now + rules.cycleTicks);
            nextSpawn = Math.min(nextSpawn, now + rules.deathCooldownTicks);
        }
        lastTick = now;

        boolean changed = refreshTies(level, now, rules);

        // Double.MAX_VALUE when no player qualifies, which exceeds any finite squared range.
        double nearestSq = nearestPlayerDistSq(level, pos);

        // Player left the area: tear everything down and rest until somebody returns.
        if (rules.resetOnLeaveArea
                && nearestSq > rules.resetRange * rules.resetRange) {
            if (!ties.isEmpty()) {
                wipe(level);
                changed = true;
            }
            // Pulling nextSpawn back to now lets a new wave start on the first check after a
            // player comes back within activationRange.
            if (nextSpawn > now) {
                nextSpawn = now;
                changed = true;
            }
            if (changed) sync(level, pos);
            return;
        }

        boolean playerInRange = nearestSq <= rules.activationRange * rules.activationRange;

        // Wave expired. Hard refresh always; soft refresh waits for players out of range.
        if (!ties.isEmpty() && now >= nextCycle && (rules.hardRefresh || !playerInRange)) {
            wipe(level);
            nextSpawn = now; // fresh batch may follow immediately
            changed = true;
        }

        // Keep the wave home.
        if (!ties.isEmpty()) {
            tether(level, pos, rules);
        }

        // Top the wave up once the cooldown has passed and a player is in range.
        if (ties.size() < rules.spawnCount && now >= nextSpawn) {
            // Deadlines are left untouched here, so spawning resumes on the first check that finds
            // a player in range.
            if (!playerInRange) {
                if (changed) sync(level, pos);
                return;
            }
            // Only a wave that was empty starts a new leash below; topping up a partial wave keeps
            // its existing nextCycle.
            boolean wasEmpty = ties.isEmpty();

            if (!sweptForStrays) {
                // One stray sweep after load/wipe, not one per tick.
                changed |= SpawnerLogic.reconcile(level, pos, this, rules);
                sweptForStrays = true;
            }

            // Ends when the wave is full or trySpawn reports failure.
            while (ties.size() < rules.spawnCount
                    && SpawnerLogic.trySpawn(level, pos, spawner, this, rules)) {
                changed = true;
            }

            if (wasEmpty && !ties.isEmpty()) {
                nextCycle = now + rules.cycleTicks;
            }
            if (ties.size() < rules.spawnCount) {
                // A wave left short retries after spawnRetryTicks rather than on every check.
                nextSpawn = now + rules.spawnRetryTicks;
            }
        }

        if (changed) sync(level, pos);
    }

    /** Distance² to the nearest living, non-spectator player — or MAX_VALUE if none. */
    private static double nearestPlayerDistSq(ServerLevel level, BlockPos pos) {
        List<ServerPlayer> players = level.m_6907_();
        // Distances are measured from the block centre, hence the 0.5 offsets.
        double x = pos.m_123341_() + 0.5D;
        double y = pos.m_123342_() + 0.5D;
        double z = pos.m_123343_() + 0.5D;
        double best = Double.MAX_VALUE;
        for (int i = 0; i < players.size(); i++) {
            ServerPlayer player = players.get(i);
            if (player.m_5833_() || !player.m_6084_()) continue;
            double distance = player.m_20275_(x, y, z);
            if (distance < best) best = distance;
        }
        return best;
    }

    /** Drops dead/vanished ties. A miss only counts when the last known position is loaded or unknown. */
    private boolean refreshTies(ServerLevel level, long now, SpawnerRules rules) {
        if (ties.isEmpty()) return false;
        boolean changed = false;
        // Walks backwards so remove(i) doesn't shift entries not yet visited.
        for (int i = ties.size() - 1; i >= 0; i--) {
            Tie tie = ties.get(i);
            Entity entity = level.m_8791_(tie.id);
            if (entity != null && entity.m_6084_()) {
                tie.lastPos = entity.m_20183_().m_121878_();
                tie.hasLastPos = true;
                tie.misses = 0;
                continue;
            }
            // A mob whose last position lies in an unloaded chunk is not counted as missing, so
            // ties survive chunk unloads; without a known position every miss counts. With
            // missTolerance 3, the tie is dropped on the third consecutive counted miss.
            boolean strike = !tie.hasLastPos
                    || level.m_46749_(BlockPos.m_122022_(tie.lastPos));
            if (strike && ++tie.misses >= rules.missTolerance) {
                ties.remove(i);
                // Losing a tie re-arms the one-off stray sweep.
                sweptForStrays = false;
                changed = true;
            }
        }
        if (changed && ties.isEmpty()) {
            // The cooldown starts only once the whole wave is gone, and max keeps any later
            // deadline already set.
            nextSpawn = Math.max(nextSpawn, now + cooldown(level, rules));
        }
        return changed;
    }

    private void tether(ServerLevel level, BlockPos pos, SpawnerRules rules) {
        // A non-positive range turns tethering off.
        if (rules.tetherRange <= 0.0) return;
        double rangeSq = rules.tetherRange * rules.tetherRange;
        double x = pos.m_123341_() + 0.5D;
        double y = pos.m_123342_() + 0.5D;
        double z = pos.m_123343_() + 0.5D;
        for (int i = 0; i < ties.size(); i++) {
            Entity entity = level.m_8791_(ties.get(i).id);
            // Written as !(<=) so that a NaN distance also teleports the mob. Only Mob entities
            // are tethered, and they land on top of the spawner block.
            if (entity instanceof Mob mob && !(mob.m_20275_(x, y, z) <= rangeSq)) {
                mob.m_6021_(x, pos.m_123342_() + 1.0D, z);
                mob.m_21573_().m_26573_();
            }
        }
    }

    private long cooldown(ServerLevel level, SpawnerRules rules) {
        long c = rules.deathCooldownTicks;
        if (rules.cooldownJitterTicks > 0) {
            // Adds 0..cooldownJitterTicks inclusive, because the bound is jitter + 1: a 200-tick
            // cooldown with jitter 40 yields 200 to 240.
            c += level.m_213780_().m_188503_(rules.cooldownJitterTicks + 1);
        }
        return c;
    }

    // ------------------------------------------------------------------ mutation

    public void adopt(UUID id, BlockPos mobPos) {
        // Duplicate ids are ignored.
        if (owns(id)) return;
        Tie tie = new Tie(id);
        tie.lastPos = mobPos.m_121878_();
        tie.hasLastPos = true;
        ties.add(tie);
    }

    public void onTiedMobDied(ServerLevel level, BlockPos pos, UUID id, SpawnerRules rules) {
        // Ids that aren't tied are ignored; otherwise the cooldown restarts from now with fresh
        // jitter, even while other tied mobs remain alive.
        if (!ties.removeIf(tie -> tie.id.equals(id))) return;
        sweptForStrays = false;
        nextSpawn = level.m_46467_() + cooldown(level, rules);
        sync(level, pos);
    }

    /** Discards every tied mob and starts a new generation. */
    public void wipe(ServerLevel level) {
        // Mobs that can still be looked up are discarded; ids that can't be found are just dropped
        // from the list.
        for (int i = 0; i < ties.size(); i++) {
            Entity entity = level.m_8791_(ties.get(i).id);
            if (entity != null) entity.m_146870_();
        }
        ties.clear();
        generation++;
        sweptForStrays = false;
    }

    public void resetForDeath(ServerLevel level, BlockPos pos) {
        wipe(level);
        long now = level.m_46467_();
        // Both deadlines are set to now, so the next check may spawn immediately.
        nextSpawn = now;
        nextCycle = now;
        sync(level, pos);
    }

    public void sync(ServerLevel level, BlockPos pos) {
        // Skipped for unloaded positions; otherwise the block update uses flags 3, notifying
        // neighbours and clients.
        if (!level.m_46749_(pos)) return;
        BlockEntity blockEntity = level.m_7702_(pos);
        if (blockEntity != null) blockEntity.m_6596_();
        BlockState state = level.m_8055_(pos);
        level.m_7260_(pos, state, state, 3);
    }

    // ------------------------------------------------------------------ persistence

    public void save(CompoundTag parent) {
        // Rules, salt and the sweep flag aren't saved; they are rebuilt after load. LastPos is
        // written only when known, so load can tell its absence apart.
        CompoundTag tag = new CompoundTag();
        ListTag list = new ListTag();
        for (int i = 0; i < ties.size(); i++) {
            Tie tie = ties.get(i);
            CompoundTag entry = new CompoundTag();
            entry.m_128362_("Id", tie.id);
            if (tie.hasLastPos) entry.m_128356_("LastPos", tie.lastPos);
            entry.m_128405_("Misses", tie.misses);
            list.add(entry);
        }
        tag.m_128365_("Ties", list);
        tag.m_128356_("NextCycle", nextCycle);
        tag.m_128356_("NextSpawn", nextSpawn);
        tag.m_128356_("LastTick", lastTick);
        tag.m_128405_("Generation", generation);
        parent.m_128365_(ROOT, tag);
    }

    public void load(@Nullable CompoundTag parent) {
        // Every persisted field is reset first, so a missing root tag or an absent key leaves a
        // fresh state.
        ties.clear();
        nextCycle = 0;
        nextSpawn = 0;
        lastTick = 0;
        generation = 0;
        sweptForStrays = false;
        // 10 = compound tag, 4 = long tag
        if (parent == null || !parent.m_128425_(ROOT, 10)) return;
        CompoundTag tag = parent.m_128469_(ROOT);
        ListTag list = tag.m_128437_("Ties", 10);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag entry = list.m_128728_(i);
            // Entries without an Id are skipped.
            if (!entry.m_128403_("Id")) continue;
            Tie tie = new Tie(entry.m_128342_("Id"));
            if (entry.m_128425_("LastPos", 4)) {
                tie.lastPos = entry.m_128454_("LastPos");
                tie.hasLastPos = true;
            }
            tie.misses = entry.m_128451_("Misses");
            ties.add(tie);
        }
        nextCycle = tag.m_128454_("NextCycle");
        nextSpawn = tag.m_128454_("NextSpawn");
        lastTick = tag.m_128454_("LastTick");
        generation = tag.m_128451_("Generation");
    }

    // ------------------------------------------------------------------ presentation

    /** Spin speed for the rendered spawner: slowest while cooling down. */
    public double displaySpin(long gameTime) {
        if (isCoolingDown(gameTime)) return 1.0D;
        return isActive() ? 2.5D : 5.0D;
    }

    public float progress(long gameTime, SpawnerRules rules) {
        // The cooldown length is the total while no wave is alive, the cycle length while one is.
        // With cycleTicks 600 and 150 ticks left, progress is 1 - 150/600 = 0.75; jitter can push
        // the remaining time above the total, which the clamp turns into 0.
        long total = ties.isEmpty() ? rules.deathCooldownTicks : rules.cycleTicks;
        if (total <= 0) return 1.0F;
        return Mth.m_14036_(1.0F - (float) ticksRemaining(gameTime) / total, 0.0F, 1.0F);
    }
}

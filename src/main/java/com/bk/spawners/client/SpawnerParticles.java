package com.bk.spawners.client;

import com.bk.spawners.config.ClientConfig;
import com.bk.spawners.spawner.SpawnerState;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;

/**
 * Replaces the flame-and-smoke a vanilla spawner throws continuously with
 * particles that show the spawner's state: flame and smoke while armed,
 * occasional smoke while the mob is out, and sparser smoke while cooling.
 */
public final class SpawnerParticles {

    private SpawnerParticles() {
    }

    public static boolean inViewRange(Level level, BlockPos pos) {
        // Uses the indicator's range, but never less than 16 blocks.
        double range = Math.max(ClientConfig.indicatorRange(), 16.0);
        return level.m_45914_(pos.m_123341_() + 0.5, pos.m_123342_() + 0.5, pos.m_123343_() + 0.5, range);
    }

    public static void tick(Level level, BlockPos pos, SpawnerState state) {
        RandomSource random = level.m_213780_();

        if (!ClientConfig.showParticles()) {
            // With custom particles off, flame and smoke are emitted every tick rather than no
            // particles at all.
            emit(level, pos, random, true);
            return;
        }

        long now = level.m_46467_();
        // Cooling is tested before active, so it wins if both hold. Only the armed state emits
        // unconditionally.
        if (state.isCoolingDown(now)) {
            if (random.m_188503_(4) == 0) {
                emit(level, pos, random, false);
            }
        } else if (state.isActive()) {
            if (random.m_188503_(2) == 0) {
                emit(level, pos, random, false);
            }
        } else {
            emit(level, pos, random, true);
        }
    }

    private static void emit(Level level, BlockPos pos, RandomSource random, boolean withFlame) {
        // One random point inside the block is picked per emission, and the flame shares the
        // smoke's position.
        double x = pos.m_123341_() + random.m_188500_();
        double y = pos.m_123342_() + random.m_188500_();
        double z = pos.m_123343_() + random.m_188500_();
        level.m_7106_(ParticleTypes.f_123762_, x, y, z, 0.0, 0.0, 0.0);
        if (withFlame) {
            level.m_7106_(ParticleTypes.f_123744_, x, y, z, 0.0, 0.0, 0.0);
        }
    }
}

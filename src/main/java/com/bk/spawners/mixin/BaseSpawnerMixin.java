/*
 * Mixin on BaseSpawner that gives each spawner a lazily created SpawnerState and routes its ticks
 * through it. The server and client tick injections ask the state whether this spawner is handled.
 * If it is, they cancel vanilla's tick and run the mod's instead. Setting new spawn data drops the
 * cached rules, and save and load carry the state inside the spawner's own NBT tag.
 */
package com.bk.spawners.mixin;

import com.bk.spawners.client.SpawnerParticles;
import com.bk.spawners.spawner.SpawnerDuck;
import com.bk.spawners.spawner.SpawnerState;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.BaseSpawner;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.SpawnData;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Replaces vanilla's server and client spawner ticks with the mod's own logic for spawners it
 * handles, and saves and loads the attached state with the spawner.
 */
@Mixin(BaseSpawner.class)
public abstract class BaseSpawnerMixin implements SpawnerDuck {

    /**
     * Shadowed private fields of BaseSpawner; the client tick below reads and writes them
     * directly.
     */
    @Shadow
    private double f_45445_;
    @Shadow
    private double f_45446_;
    @Shadow
    @Nullable
    private Entity f_45450_;

    /**
     * The body never runs, because Mixin binds this declaration to the target's own method.
     */
    @Shadow
    private SpawnData m_253144_(@Nullable Level level, RandomSource random, BlockPos pos) {
        throw new AssertionError("shadow");
    }

    /**
     * Per-spawner state, null until first requested through bk_spawners$state().
     */
    @Unique
    private SpawnerState bk_spawners$state;

    @Override
    public SpawnerState bk_spawners$state() {
        // Creating on demand means load, ticks and event handlers all get the same instance,
        // whichever touches it first.
        if (bk_spawners$state == null) {
            bk_spawners$state = new SpawnerState();
        }
        return bk_spawners$state;
    }

    @Override
    @Nullable
    public SpawnData bk_spawners$spawnData(@Nullable Level level, BlockPos pos) {
        // Without a level, a fresh RandomSource from m_216327_ is used instead of the level's.
        RandomSource random = level != null ? level.m_213780_() : RandomSource.m_216327_();
        return this.m_253144_(level, random, pos);
    }

    @Inject(method = "serverTick", at = @At("HEAD"), cancellable = true)
    private void bk_spawners$serverTick(ServerLevel level, BlockPos pos, CallbackInfo ci) {
        BaseSpawner self = (BaseSpawner) (Object) this;
        SpawnerState state = this.bk_spawners$state();

        // For unhandled spawners the callback is left uncancelled, so vanilla's serverTick runs as
        // usual.
        if (!state.isHandled(level, pos, self)) {
            return;
        }

        // Cancelling here skips every line of vanilla's tick; the mod's serverTick then does all
        // the work.
        ci.cancel();
        state.serverTick(level, pos, self);
    }

    /** The spawned type may have changed, so the rules are resolved again. */
    @Inject(method = "setNextSpawnData", at = @At("TAIL"))
    private void bk_spawners$retargeted(Level level, BlockPos pos, SpawnData data, CallbackInfo ci) {
        this.bk_spawners$state().invalidateRules();
    }

    @Inject(method = "clientTick", at = @At("HEAD"), cancellable = true)
    private void bk_spawners$clientTick(Level level, BlockPos pos, CallbackInfo ci) {
        BaseSpawner self = (BaseSpawner) (Object) this;
        SpawnerState state = this.bk_spawners$state();

        if (!state.isHandled(level, pos, self)) {
            return;
        }

        ci.cancel();

        // With no display entity (f_45450_), or when out of view, no particles are drawn and the
        // old spin (f_45446_) is set equal to the spin (f_45445_), which stays unchanged.
        if (this.f_45450_ == null || !SpawnerParticles.inViewRange(level, pos)) {
            this.f_45446_ = this.f_45445_;
            return;
        }

        SpawnerParticles.tick(level, pos, state);
        this.f_45446_ = this.f_45445_;
        // The spin advances by the state's displaySpin for the current game time and wraps at 360.
        // For example, 350 plus 20 gives 10.
        this.f_45445_ = (this.f_45445_ + state.displaySpin(level.m_46467_())) % 360.0;
    }

    @Inject(method = "save", at = @At("RETURN"))
    private void bk_spawners$save(CompoundTag tag, CallbackInfoReturnable<CompoundTag> cir) {
        // Injected at RETURN, so the state is written into the tag vanilla has just filled and
        // returned, not into a separate one.
        this.bk_spawners$state().save(cir.getReturnValue());
    }

    @Inject(method = "load", at = @At("TAIL"))
    private void bk_spawners$load(@Nullable Level level, BlockPos pos, CompoundTag tag, CallbackInfo ci) {
        // At TAIL vanilla has already read its own fields from the tag, and the state then reads
        // its part.
        this.bk_spawners$state().load(tag);
    }
}

// Stand-in for Minecraft's ServerLevel (not the real game): a server level with players, that
// ticks its spawners and entities, sends block entity update tags to the client's copy, and
// explodes.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.SpawnerBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.level.ExplosionEvent;

public class ServerLevel extends Level {
    private final List<ServerPlayer> players = new ArrayList<>();
    private final ServerChunkCache chunkSource = new ServerChunkCache(this);
    /** The client's copy in single-player, if one is connected. */
    @Nullable
    private ClientLevel client;

    public ServerLevel(ResourceKey<Level> dimension, long seed) {
        super(dimension, RandomSource.m_216335_(seed));
    }

    public void connect(ClientLevel client) {
        this.client = client;
    }

    public ServerPlayer addPlayer(double x, double y, double z) {
        ServerPlayer player = new ServerPlayer(this);
        player.m_7678_(x, y, z, 0.0F, 0.0F);
        players.add(player);
        return player;
    }

    @Override
    public List<ServerPlayer> players() {
        return players;
    }

    public List<ServerPlayer> m_6907_() {
        return players;
    }

    public ServerChunkCache m_7726_() {
        return chunkSource;
    }

    @Nullable
    public Entity m_8791_(UUID id) {
        return entities.get(id);
    }

    public boolean m_8860_(Entity entity) {
        return addFreshEntity(entity);
    }

    /** One game tick: the clock, every loaded spawner, every entity, then the client's copy. */
    public void tick() {
        gameTime++;
        for (BlockEntity blockEntity : getBlockEntities()) {
            if (blockEntity instanceof SpawnerBlockEntity spawner && !blockEntity.getBlockState().isAir()) {
                SpawnerBlockEntity.serverTick(this, spawner.m_58899_(), spawner);
            }
        }
        getEntities().forEach(Entity::tick);
        if (client != null) {
            client.tick(gameTime);
        }
    }

    /** Sends the block and its block entity's update tag to the client's copy. */
    @Override
    public void m_7260_(BlockPos pos, BlockState oldState, BlockState newState, int flags) {
        super.m_7260_(pos, oldState, newState, flags);
        if (client != null) {
            BlockEntity blockEntity = m_7702_(pos);
            client.handleBlockUpdate(pos, newState, blockEntity == null ? null : blockEntity.getUpdateTag());
        }
    }

    /** Destroys the blocks within the radius that the Detonate event leaves in its list. */
    public void explode(@Nullable Entity source, double x, double y, double z, double radius) {
        List<BlockPos> affected = new ArrayList<>();
        int r = (int) Math.ceil(radius);
        BlockPos center = BlockPos.m_274561_(x, y, z);
        for (int dx = -r; dx <= r; dx++) {
            for (int dy = -r; dy <= r; dy++) {
                for (int dz = -r; dz <= r; dz++) {
                    BlockPos pos = center.offset(dx, dy, dz);
                    if (dx * dx + dy * dy + dz * dz <= radius * radius && !m_8055_(pos).isAir()) {
                        affected.add(pos);
                    }
                }
            }
        }
        MinecraftForge.EVENT_BUS.post(new ExplosionEvent.Detonate(this, affected));
        affected.forEach(pos -> setBlockAndUpdate(pos, Blocks.AIR.defaultBlockState()));
    }
}

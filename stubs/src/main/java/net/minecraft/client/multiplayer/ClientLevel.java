// Stand-in for Minecraft's ClientLevel (not the real game): the client's copy of a server level,
// kept up to date by block updates carrying block entity update tags.
package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.SpawnerBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;

public class ClientLevel extends Level {
    private final List<LocalPlayer> players = new ArrayList<>();

    /** Joins the server level as the given player: the server sends its changes here from now on. */
    public ClientLevel(ServerLevel server, ServerPlayer player, long seed) {
        super(server.m_46472_(), RandomSource.m_216335_(seed));
        players.add(new LocalPlayer(this, player));
        gameTime = server.m_46467_();
        // The chunks the server sends on joining: every block, with its block entity's update tag.
        for (LevelChunk chunk : server.getChunks()) {
            chunk.getBlocks().forEach((pos, state) -> {
                BlockEntity blockEntity = server.m_7702_(pos);
                handleBlockUpdate(pos, state, blockEntity == null ? null : blockEntity.getUpdateTag());
            });
        }
        server.connect(this);
    }

    public LocalPlayer player() {
        return players.get(0);
    }

    @Override
    public List<LocalPlayer> players() {
        return players;
    }

    /** A block update from the server, with the block entity's update tag when it has one. */
    public void handleBlockUpdate(BlockPos pos, BlockState state, @Nullable CompoundTag updateTag) {
        if (m_8055_(pos) != state) {
            setBlockAndUpdate(pos, state);
        }
        BlockEntity blockEntity = m_7702_(pos);
        if (blockEntity != null && updateTag != null) {
            blockEntity.load(updateTag);
        }
    }

    /** The client tick: the server's time, the player's place, and every spawner's client tick. */
    public void tick(long serverTime) {
        gameTime = serverTime;
        players.forEach(LocalPlayer::follow);
        for (BlockEntity blockEntity : getBlockEntities()) {
            if (blockEntity instanceof SpawnerBlockEntity spawner) {
                SpawnerBlockEntity.clientTick(this, spawner.m_58899_(), spawner);
            }
        }
    }
}

// Stand-in for Minecraft's ServerChunkCache (not the real game): the server level's loaded chunks.
package net.minecraft.server.level;

import javax.annotation.Nullable;

import net.minecraft.world.level.chunk.LevelChunk;

public class ServerChunkCache {
    private final ServerLevel level;

    ServerChunkCache(ServerLevel level) {
        this.level = level;
    }

    /** The chunk if it is loaded; never loads one. */
    @Nullable
    public LevelChunk m_7131_(int chunkX, int chunkZ) {
        return level.getChunkNow(chunkX, chunkZ);
    }
}

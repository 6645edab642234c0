// Stand-in for Minecraft's Level (not the real game): blocks and block entities kept per chunk,
// chunks that unload and load again through NBT, entities by UUID, light from glowing blocks, and
// a record of the events, particles and block updates a player would see or hear.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Function;
import java.util.function.Predicate;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Difficulty;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.gameevent.GameEvent;
import net.minecraft.world.phys.AABB;

public abstract class Level implements LevelAccessor {
    public static final ResourceKey<Level> OVERWORLD = new ResourceKey<>(new ResourceLocation("overworld"));
    public static final ResourceKey<Level> NETHER = new ResourceKey<>(new ResourceLocation("the_nether"));
    public static final int MIN_BUILD_HEIGHT = -64;
    public static final int MAX_BUILD_HEIGHT = 320;

    public record LevelEvent(int type, BlockPos pos, int data) {
    }

    public record Particle(ParticleOptions type, double x, double y, double z) {
    }

    public record Happening(Entity entity, String event, BlockPos pos) {
    }

    private final ResourceKey<Level> dimension;
    private final RandomSource random;
    protected long gameTime;
    private Difficulty difficulty = Difficulty.NORMAL;
    private final Map<Long, LevelChunk> chunks = new HashMap<>();
    private final Map<Long, LevelChunk> unloadedChunks = new HashMap<>();
    protected final Map<UUID, Entity> entities = new LinkedHashMap<>();

    public final List<LevelEvent> levelEvents = new ArrayList<>();
    public final List<Particle> particles = new ArrayList<>();
    /** Game events and entity events, in order. */
    public final List<Happening> happenings = new ArrayList<>();
    public final List<BlockPos> blockUpdates = new ArrayList<>();

    protected Level(ResourceKey<Level> dimension, RandomSource random) {
        this.dimension = dimension;
        this.random = random;
    }

    public ResourceKey<Level> m_46472_() {
        return dimension;
    }

    public RandomSource m_213780_() {
        return random;
    }

    public long m_46467_() {
        return gameTime;
    }

    public Difficulty m_46791_() {
        return difficulty;
    }

    public void setDifficulty(Difficulty difficulty) {
        this.difficulty = difficulty;
    }

    /**
     * Only the difficulty and the game time go in. Minecraft builds this from the day time, the
     * chunk's inhabited time and the moon brightness.
     */
    public DifficultyInstance m_6436_(BlockPos pos) {
        return new DifficultyInstance(difficulty, gameTime);
    }

    public abstract List<? extends Player> players();

    // ---- chunks

    private static long chunkKey(int chunkX, int chunkZ) {
        return (long) chunkX << 32 | chunkZ & 0xFFFFFFFFL;
    }

    @Nullable
    public LevelChunk getChunkNow(int chunkX, int chunkZ) {
        return chunks.get(chunkKey(chunkX, chunkZ));
    }

    /** The chunk holding the position, loaded (or made) when it isn't. */
    public LevelChunk getChunkAt(BlockPos pos) {
        int chunkX = pos.m_123341_() >> 4;
        int chunkZ = pos.m_123343_() >> 4;
        LevelChunk chunk = getChunkNow(chunkX, chunkZ);
        if (chunk == null) {
            chunk = unloadedChunks.containsKey(chunkKey(chunkX, chunkZ)) ? loadChunk(chunkX, chunkZ) : new LevelChunk();
            chunks.put(chunkKey(chunkX, chunkZ), chunk);
        }
        return chunk;
    }

    public boolean m_46749_(BlockPos pos) {
        return pos.m_123342_() >= MIN_BUILD_HEIGHT && pos.m_123342_() < MAX_BUILD_HEIGHT
                && getChunkNow(pos.m_123341_() >> 4, pos.m_123343_() >> 4) != null;
    }

    /** Saves the chunk's block entities and entities to NBT and drops them, as leaving does. */
    public void unloadChunk(int chunkX, int chunkZ) {
        LevelChunk chunk = chunks.remove(chunkKey(chunkX, chunkZ));
        if (chunk == null) {
            return;
        }
        for (BlockEntity blockEntity : chunk.m_62954_().values()) {
            CompoundTag tag = blockEntity.saveWithoutMetadata();
            tag.m_128356_("Pos", blockEntity.m_58899_().m_121878_());
            chunk.savedBlockEntities.add(tag);
        }
        chunk.m_62954_().clear();
        for (Entity entity : new ArrayList<>(entities.values())) {
            BlockPos at = entity.m_20183_();
            if (at.m_123341_() >> 4 == chunkX && at.m_123343_() >> 4 == chunkZ) {
                chunk.savedEntities.add(entity.save(new CompoundTag()));
                entity.remove(Entity.RemovalReason.UNLOADED_TO_CHUNK);
            }
        }
        unloadedChunks.put(chunkKey(chunkX, chunkZ), chunk);
    }

    /** Brings an unloaded chunk back, its block entities and entities read from what it saved. */
    public LevelChunk loadChunk(int chunkX, int chunkZ) {
        LevelChunk chunk = unloadedChunks.remove(chunkKey(chunkX, chunkZ));
        chunks.put(chunkKey(chunkX, chunkZ), chunk);
        for (CompoundTag tag : chunk.savedBlockEntities) {
            BlockPos pos = BlockPos.m_122022_(tag.m_128454_("Pos"));
            BlockState state = chunk.getBlocks().get(pos);
            BlockEntity blockEntity = state.getBlock().newBlockEntity(pos, state);
            blockEntity.setLevel(this);
            chunk.m_62954_().put(pos, blockEntity);
            blockEntity.load(tag);
        }
        chunk.savedBlockEntities.clear();
        chunk.savedEntities.forEach(tag -> addFreshEntity(EntityType.m_20645_(tag, this, Function.identity())));
        chunk.savedEntities.clear();
        return chunk;
    }

    // ---- blocks

    public BlockState m_8055_(BlockPos pos) {
        // An unloaded chunk, or a height outside the build range, reads as plain air and loads
        // nothing. Minecraft loads the chunk, and answers void air out of range.
        LevelChunk chunk = m_46749_(pos) ? getChunkNow(pos.m_123341_() >> 4, pos.m_123343_() >> 4) : null;
        return chunk == null ? Blocks.AIR.defaultBlockState()
                : chunk.getBlocks().getOrDefault(pos, Blocks.AIR.defaultBlockState());
    }

    @Nullable
    public BlockEntity m_7702_(BlockPos pos) {
        LevelChunk chunk = m_46749_(pos) ? getChunkNow(pos.m_123341_() >> 4, pos.m_123343_() >> 4) : null;
        return chunk == null ? null : chunk.m_62954_().get(pos);
    }

    /** Sets the block, replacing its block entity, and sends the change to clients. */
    public void setBlockAndUpdate(BlockPos pos, BlockState state) {
        LevelChunk chunk = getChunkAt(pos);
        BlockState old = m_8055_(pos);
        if (state.isAir()) {
            chunk.getBlocks().remove(pos);
        } else {
            chunk.getBlocks().put(pos, state);
        }
        chunk.m_62954_().remove(pos);
        BlockEntity blockEntity = state.getBlock().newBlockEntity(pos, state);
        if (blockEntity != null) {
            blockEntity.setLevel(this);
            chunk.m_62954_().put(pos, blockEntity);
        }
        m_7260_(pos, old, state, 3);
    }

    /** Breaks the block; false when there was nothing to break. */
    public boolean destroyBlock(BlockPos pos, boolean drop, @Nullable Entity breaker) {
        // The drop flag and the breaker are ignored, and event 2001 carries 0, where Minecraft
        // passes the broken state's id and can drop items.
        if (m_8055_(pos).isAir()) {
            return false;
        }
        setBlockAndUpdate(pos, Blocks.AIR.defaultBlockState());
        levelEvents.add(new LevelEvent(2001, pos, 0));
        return true;
    }

    /**
     * Only records the position, ignoring the states and flags. Minecraft sends the change to
     * clients.
     */
    public void m_7260_(BlockPos pos, BlockState oldState, BlockState newState, int flags) {
        blockUpdates.add(pos);
    }

    /** No solid block meets the box. */
    public boolean m_45772_(AABB box) {
        // Each solid block counts as a full cube, and entities are not checked. Minecraft uses
        // block collision shapes and also rejects boxes that meet collidable entities.
        for (int x = (int) Math.floor(box.minX()); x < box.maxX(); x++) {
            for (int y = (int) Math.floor(box.minY()); y < box.maxY(); y++) {
                for (int z = (int) Math.floor(box.minZ()); z < box.maxZ(); z++) {
                    BlockPos pos = new BlockPos(x, y, z);
                    if (m_8055_(pos).getBlock().hasCollision() && box.intersects(new AABB(pos))) {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    /** Block light: each glowing block's light, less one a block of distance. */
    public int getMaxLocalRawBrightness(BlockPos pos) {
        // Each glowing block in a loaded chunk gives its emission less its Manhattan distance,
        // passing through any blocks. Minecraft's light is stopped by opaque blocks and also
        // includes sky light less the current darkening.
        int light = 0;
        for (LevelChunk chunk : chunks.values()) {
            for (Map.Entry<BlockPos, BlockState> entry : chunk.getBlocks().entrySet()) {
                BlockPos at = entry.getKey();
                int distance = Math.abs(at.m_123341_() - pos.m_123341_()) + Math.abs(at.m_123342_() - pos.m_123342_())
                        + Math.abs(at.m_123343_() - pos.m_123343_());
                light = Math.max(light, entry.getValue().getBlock().getLightEmission() - distance);
            }
        }
        return light;
    }

    // ---- entities

    public boolean addFreshEntity(@Nullable Entity entity) {
        if (entity == null || entities.containsKey(entity.m_20148_())) {
            return false;
        }
        entities.put(entity.m_20148_(), entity);
        return true;
    }

    public void removeEntity(Entity entity) {
        entities.remove(entity.m_20148_(), entity);
    }

    public List<Entity> getEntities() {
        return new ArrayList<>(entities.values());
    }

    public <T extends Entity> List<T> m_6443_(Class<T> type, AABB box, Predicate<? super T> filter) {
        List<T> found = new ArrayList<>();
        for (Entity entity : entities.values()) {
            if (type.isInstance(entity) && entity.getBoundingBox().intersects(box) && filter.test(type.cast(entity))) {
                found.add(type.cast(entity));
            }
        }
        return found;
    }

    public boolean m_45914_(double x, double y, double z, double range) {
        for (Player player : players()) {
            if (!player.m_5833_() && player.m_6084_() && (range < 0 || player.m_20275_(x, y, z) < range * range)) {
                return true;
            }
        }
        return false;
    }

    // ---- what is seen and heard

    public void m_7106_(ParticleOptions type, double x, double y, double z, double dx, double dy, double dz) {
        particles.add(new Particle(type, x, y, z));
    }

    public void m_46796_(int type, BlockPos pos, int data) {
        levelEvents.add(new LevelEvent(type, pos, data));
    }

    public void m_142346_(@Nullable Entity entity, GameEvent event, BlockPos pos) {
        happenings.add(new Happening(entity, event.name(), pos));
    }

    public void broadcastEntityEvent(Entity entity, byte event) {
        happenings.add(new Happening(entity, "entity_event_" + event, entity.m_20183_()));
    }

    public List<LevelChunk> getChunks() {
        return new ArrayList<>(chunks.values());
    }

    public List<BlockEntity> getBlockEntities() {
        List<BlockEntity> all = new ArrayList<>();
        chunks.values().forEach(chunk -> all.addAll(chunk.m_62954_().values()));
        return all;
    }
}

// Stand-in for Minecraft's EntityType (not the real game): the registered kinds of entity, how to
// make one and how big it is.
package net.minecraft.world.entity;

import java.util.Optional;
import java.util.function.BiFunction;
import java.util.function.Function;

import javax.annotation.Nullable;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;

public final class EntityType<T extends Entity> {

    public static final EntityType<Monster> ZOMBIE = register("zombie", Monster::new, MobCategory.MONSTER, 0.6F, 1.95F);
    public static final EntityType<Mob> PIG = register("pig", Mob::new, MobCategory.CREATURE, 0.9F, 0.9F);
    public static final EntityType<Player> PLAYER = register("player", null, MobCategory.MISC, 0.6F, 1.8F);

    @Nullable
    private final BiFunction<EntityType<T>, Level, T> factory;
    private final MobCategory category;
    private final float width;
    private final float height;

    private EntityType(@Nullable BiFunction<EntityType<T>, Level, T> factory, MobCategory category,
                       float width, float height) {
        this.factory = factory;
        this.category = category;
        this.width = width;
        this.height = height;
    }

    private static <T extends Entity> EntityType<T> register(String id, @Nullable BiFunction<EntityType<T>, Level, T> factory,
                                                             MobCategory category, float width, float height) {
        return BuiltInRegistries.f_256780_.register(new ResourceLocation(id), new EntityType<>(factory, category, width, height));
    }

    /** The type named by the tag's "id". */
    public static Optional<EntityType<?>> m_20637_(CompoundTag tag) {
        String id = tag.getString("id");
        return id.isEmpty() ? Optional.empty() : BuiltInRegistries.f_256780_.getOptional(new ResourceLocation(id));
    }

    /** Creates the entity the tag describes, passed through {@code onLoad}; null if it can't be made. */
    @Nullable
    public static Entity m_20645_(CompoundTag tag, Level level, Function<Entity, Entity> onLoad) {
        // Passengers listed in the tag are not loaded, unlike the game's recursive load.
        return m_20637_(tag).map(type -> type.create(level)).map(entity -> {
            entity.load(tag);
            return onLoad.apply(entity);
        }).orElse(null);
    }

    @Nullable
    public T create(Level level) {
        // No feature flags are checked, unlike the game, where a disabled type gives null.
        return factory == null ? null : factory.apply(this, level);
    }

    public MobCategory m_20674_() {
        return category;
    }

    public AABB m_20585_(double x, double y, double z) {
        return new AABB(x - width / 2, y, z - width / 2, x + width / 2, y + height, z + width / 2);
    }

    @Override
    public String toString() {
        // Gives the registry id, such as minecraft:zombie, where the game's EntityType prints its
        // description id.
        return String.valueOf(BuiltInRegistries.f_256780_.m_7981_(this));
    }
}

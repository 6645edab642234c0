// Stand-in for Minecraft's LivingEntity (not the real game): health, and death through Forge's
// LivingDeathEvent.
package net.minecraft.world.entity;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingDeathEvent;

public abstract class LivingEntity extends Entity {
    private float health = 20.0F;

    protected LivingEntity(EntityType<?> type, Level level) {
        super(type, level);
    }

    public boolean m_21224_() {
        return health <= 0.0F;
    }

    @Override
    public boolean m_6084_() {
        return !isRemoved() && health > 0.0F;
    }

    /**
     * Dies as from fatal damage: the death event goes out first, and a cancelled death leaves the
     * entity alive. A dead mob leaves the level; a dead player stays until it respawns.
     */
    public void kill() {
        if (MinecraftForge.EVENT_BUS.post(new LivingDeathEvent(this))) {
            return;
        }
        health = 0.0F;
        if (!(this instanceof Player)) {
            remove(RemovalReason.KILLED);
        }
    }

    @Override
    public CompoundTag save(CompoundTag tag) {
        super.save(tag);
        tag.putFloat("Health", health);
        return tag;
    }

    @Override
    public void load(CompoundTag tag) {
        super.load(tag);
        if (tag.m_128425_("Health", 99)) {
            health = tag.getFloat("Health");
        }
    }
}

// Stand-in for Minecraft's Monster (not the real game): hostile mobs, which need darkness to
// spawn and leave on Peaceful.
package net.minecraft.world.entity.monster;

import net.minecraft.world.Difficulty;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.level.Level;

public class Monster extends Mob {

    public Monster(EntityType<? extends Monster> type, Level level) {
        super(type, level);
    }

    /** No block light may reach the spot, and never on Peaceful. */
    @Override
    public boolean checkSpawnRules(Level level, MobSpawnType type) {
        return level.m_46791_() != Difficulty.PEACEFUL && level.getMaxLocalRawBrightness(m_20183_()) == 0;
    }

    @Override
    protected void checkDespawn() {
        if (m_9236_().m_46791_() == Difficulty.PEACEFUL) {
            m_146870_();
            return;
        }
        super.checkDespawn();
    }
}

// Stand-in for Minecraft's PathNavigation (not the real game): where a mob is walking to.
package net.minecraft.world.entity.ai.navigation;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;

public class PathNavigation {
    @Nullable
    private BlockPos target;

    public void moveTo(BlockPos target) {
        this.target = target;
    }

    @Nullable
    public BlockPos getTarget() {
        return target;
    }

    public void m_26573_() {
        target = null;
    }
}

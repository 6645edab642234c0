// Stand-in for Minecraft's SpawnerRenderer (not the real game): draws the spawner's mob turning
// inside the cage, as vanilla does. The mod's mixin targets render by this name.
package net.minecraft.client.renderer.blockentity;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.BaseSpawner;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.SpawnerBlockEntity;
import net.minecraft.world.phys.AABB;

import org.joml.Quaternionf;

/**
 * Implements no BlockEntityRenderer interface and is called directly by the stub Minecraft.
 */
public class SpawnerRenderer {
    private final EntityRenderDispatcher entityRenderer;

    /**
     * The game's constructor takes a BlockEntityRendererProvider.Context and reads the entity
     * render dispatcher from it.
     */
    public SpawnerRenderer(EntityRenderDispatcher entityRenderer) {
        this.entityRenderer = entityRenderer;
    }

    public void render(SpawnerBlockEntity spawner, float partialTick, PoseStack poseStack, MultiBufferSource buffers,
                       int packedLight, int packedOverlay) {
        poseStack.m_85836_();
        poseStack.m_85837_(0.5D, 0.0D, 0.5D);
        BaseSpawner base = spawner.m_59801_();
        Level level = spawner.m_58904_();
        Entity entity = base.getOrCreateDisplayEntity(level, level.m_213780_(), spawner.m_58899_());
        if (entity != null) {
            AABB box = entity.getBoundingBox();
            float scale = 0.53125F;
            float size = (float) Math.max(box.maxX() - box.minX(), box.maxY() - box.minY());
            if (size > 1.0F) {
                scale /= size;
            }
            poseStack.m_85837_(0.0D, 0.4D, 0.0D);
            double spin = base.getoSpin() + (base.getSpin() - base.getoSpin()) * partialTick;
            poseStack.m_252781_(new Quaternionf().rotationY((float) Math.toRadians(spin * 10.0D)));
            poseStack.m_85837_(0.0D, -0.2D, 0.0D);
            poseStack.m_252781_(new Quaternionf().rotationX((float) Math.toRadians(-30.0D)));
            poseStack.m_85841_(scale, scale, scale);
            entityRenderer.render(entity, 0.0D, 0.0D, 0.0D, 0.0F, partialTick, poseStack, buffers, packedLight);
        }
        poseStack.m_85849_();
    }
}

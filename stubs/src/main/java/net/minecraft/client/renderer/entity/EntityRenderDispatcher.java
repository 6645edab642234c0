// Stand-in for Minecraft's EntityRenderDispatcher (not the real game): the camera's facing, and
// each entity drawn as a box of its size in its own (white) vertex colours.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.AABB;

import org.joml.Matrix4f;
import org.joml.Quaternionf;

public class EntityRenderDispatcher {
    private final Quaternionf cameraOrientation = new Quaternionf();

    public Quaternionf m_253208_() {
        return cameraOrientation;
    }

    /** Turns the camera to the player's yaw. */
    public void prepare(float yRot) {
        cameraOrientation.rotationYXZ((float) Math.toRadians(-yRot), 0.0F, 0.0F);
    }

    public <E extends Entity> void render(E entity, double x, double y, double z, float yRot, float partialTick,
                                          PoseStack poseStack, MultiBufferSource buffers, int packedLight) {
        AABB box = entity.getBoundingBox();
        float w = (float) (box.maxX() - box.minX()) / 2.0F;
        float h = (float) (box.maxY() - box.minY());
        Matrix4f pose = poseStack.m_85850_().m_252922_();
        VertexConsumer consumer = buffers.m_6299_(RenderType.entityCutout());
        float[][] faces = {{-w, 0, -w}, {-w, h, -w}, {w, h, w}, {w, 0, w}, {w, 0, -w}, {w, h, -w}, {-w, h, w}, {-w, 0, w}};
        for (float[] c : faces) {
            consumer.m_252986_(pose, (float) x + c[0], (float) y + c[1], (float) z + c[2])
                    .m_6122_(255, 255, 255, 255).m_7421_(0.0F, 0.0F).m_86008_(10 << 16)
                    .m_85969_(packedLight).m_5601_(0.0F, 1.0F, 0.0F).m_5752_();
        }
    }
}

/*
 * Wraps the vanilla spawner renderer in three steps on SpawnerIndicator. beginTint is called at
 * the start of render. While it is active, the buffer source handed to the display-entity draw
 * call is replaced by a wrapped one. At the end, endTint is called and then the indicator is
 * drawn. The wrap therefore only ever applies between beginTint and endTint for the same spawner.
 */
package com.bk.spawners.mixin;

import com.bk.spawners.client.SpawnerIndicator;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.SpawnerRenderer;
import net.minecraft.world.level.block.entity.SpawnerBlockEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyArg;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(SpawnerRenderer.class)
public abstract class SpawnerRendererMixin {

    @Inject(method = "render", at = @At("HEAD"))
    private void bk_spawners$beforeRender(SpawnerBlockEntity spawner, float partialTick, PoseStack poseStack,
                                          MultiBufferSource buffers, int packedLight, int packedOverlay,
                                          CallbackInfo ci) {
        SpawnerIndicator.beginTint(spawner);
    }

    /**
     * Argument index 7 is the MultiBufferSource in the targeted render(Entity, double, double,
     * double, float, float, PoseStack, MultiBufferSource, int) call. With require = 0, finding no
     * such call is not an error, and the display entity is drawn with the original buffers.
     */
    @ModifyArg(
            method = "render",
            at = @At(value = "INVOKE",
                    target = "Lnet/minecraft/client/renderer/entity/EntityRenderDispatcher;"
                            + "render(Lnet/minecraft/world/entity/Entity;DDDFFLcom/mojang/blaze3d/vertex/PoseStack;"
                            + "Lnet/minecraft/client/renderer/MultiBufferSource;I)V"),
            index = 7,
            require = 0
    )
    private MultiBufferSource bk_spawners$tintDisplayMob(MultiBufferSource buffers) {
        return SpawnerIndicator.wrap(buffers);
    }

    @Inject(method = "render", at = @At("TAIL"))
    private void bk_spawners$afterRender(SpawnerBlockEntity spawner, float partialTick, PoseStack poseStack,
                                         MultiBufferSource buffers, int packedLight, int packedOverlay,
                                         CallbackInfo ci) {
        // endTint comes before the indicator is drawn, so the indicator draw happens outside the
        // begin/end pair.
        SpawnerIndicator.endTint();
        SpawnerIndicator.render(spawner, poseStack, buffers, packedLight);
    }
}

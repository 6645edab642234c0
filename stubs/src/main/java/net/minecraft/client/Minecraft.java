// Stand-in for Minecraft's client (not the real game): the player, level, font and options, and
// a frame that renders every spawner near the player.
package net.minecraft.client;

import com.mojang.blaze3d.vertex.PoseStack;

import javax.annotation.Nullable;

import net.minecraft.client.gui.Font;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.blockentity.SpawnerRenderer;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.SpawnerBlockEntity;

public class Minecraft {
    private static final Minecraft INSTANCE = new Minecraft();
    private static final int NO_OVERLAY = 10 << 16;
    private static final double RENDER_DISTANCE = 64.0D;

    @Nullable
    public LocalPlayer f_91074_;
    @Nullable
    public ClientLevel f_91073_;
    public final Font f_91062_ = new Font();
    public final Options f_91066_ = new Options();
    private final EntityRenderDispatcher entityRenderDispatcher = new EntityRenderDispatcher();
    private final SpawnerRenderer spawnerRenderer = new SpawnerRenderer(entityRenderDispatcher);

    public static Minecraft m_91087_() {
        return INSTANCE;
    }

    public EntityRenderDispatcher m_91290_() {
        return entityRenderDispatcher;
    }

    /** Joins a server level in single-player as that player, with a client copy of the level. */
    public ClientLevel join(ServerLevel server, ServerPlayer player) {
        // join has no counterpart in the game's Minecraft, where the client level comes from the
        // server connection.
        f_91073_ = new ClientLevel(server, player, 0L);
        f_91074_ = f_91073_.player();
        return f_91073_;
    }

    /** Renders one frame's spawners into the buffers, each relative to the camera at the player. */
    public void renderSpawners(MultiBufferSource buffers, float partialTick) {
        if (f_91073_ == null || f_91074_ == null) {
            return;
        }
        entityRenderDispatcher.prepare(f_91074_.m_146908_());
        for (BlockEntity blockEntity : f_91073_.getBlockEntities()) {
            if (!(blockEntity instanceof SpawnerBlockEntity spawner)) {
                continue;
            }
            BlockPos pos = blockEntity.m_58899_();
            if (f_91074_.m_20275_(pos.m_123341_() + 0.5D, pos.m_123342_() + 0.5D, pos.m_123343_() + 0.5D)
                    > RENDER_DISTANCE * RENDER_DISTANCE) {
                continue;
            }
            PoseStack poseStack = new PoseStack();
            poseStack.m_85837_(pos.m_123341_() - f_91074_.m_20185_(), pos.m_123342_() - f_91074_.m_20186_(),
                    pos.m_123343_() - f_91074_.m_20189_());
            // Only block light goes into the packed light, shifted into its low half; the game's
            // getLightColor also packs sky light into the high half.
            int blockLight = f_91073_.getMaxLocalRawBrightness(pos.above());
            spawnerRenderer.render(spawner, partialTick, poseStack, buffers, blockLight << 4, NO_OVERLAY);
        }
    }
}

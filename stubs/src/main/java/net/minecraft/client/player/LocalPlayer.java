// Stand-in for Minecraft's LocalPlayer (not the real game): the client's player, kept where the
// server's player is.
package net.minecraft.client.player;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.GameType;

public class LocalPlayer extends Player {
    private final ServerPlayer serverPlayer;

    public LocalPlayer(ClientLevel level, ServerPlayer serverPlayer) {
        super(level);
        this.serverPlayer = serverPlayer;
        follow();
    }

    /** Takes the server player's position and game mode, as the connection carries them. */
    public void follow() {
        m_7678_(serverPlayer.m_20185_(), serverPlayer.m_20186_(), serverPlayer.m_20189_(),
                serverPlayer.m_146908_(), serverPlayer.m_146909_());
        setGameMode(serverPlayer.m_5833_() ? GameType.SPECTATOR
                : serverPlayer.m_7500_() ? GameType.CREATIVE : GameType.SURVIVAL);
    }
}

// Stand-in for Minecraft's Options (not the real game): the text background settings.
package net.minecraft.client;

public class Options {
    public boolean backgroundForChatOnly = true;
    public double textBackgroundOpacity = 0.5D;

    public float m_92141_(float defaultOpacity) {
        return backgroundForChatOnly ? defaultOpacity : (float) textBackgroundOpacity;
    }
}

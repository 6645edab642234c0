// Stand-in for Minecraft's Component (not the real game): literal or translated chat text.
package net.minecraft.network.chat;

public interface Component {

    static MutableComponent m_237113_(String text) {
        return new MutableComponent(text, false);
    }

    static MutableComponent m_237115_(String key) {
        return new MutableComponent(key, true);
    }

    /** The text as shown, translations resolved. */
    String getString();
}

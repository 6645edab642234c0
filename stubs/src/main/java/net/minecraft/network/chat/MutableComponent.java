// Stand-in for Minecraft's MutableComponent (not the real game).
package net.minecraft.network.chat;

import net.minecraft.locale.Language;

/**
 * Holds no style or appended siblings, unlike the game's MutableComponent.
 */
public class MutableComponent implements Component {
    private final String contents;
    private final boolean translatable;

    MutableComponent(String contents, boolean translatable) {
        this.contents = contents;
        this.translatable = translatable;
    }

    @Override
    public String getString() {
        return translatable ? Language.getInstance().getOrDefault(contents) : contents;
    }
}

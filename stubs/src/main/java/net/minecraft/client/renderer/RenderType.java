// Stand-in for Minecraft's RenderType (not the real game): how a buffer's vertices are drawn.
package net.minecraft.client.renderer;

/**
 * Only a name and a see-through flag; the game's render types also hold vertex format and draw
 * state.
 */
public record RenderType(String name, boolean seeThrough) {
    private static final RenderType TEXT = new RenderType("text", false);
    private static final RenderType TEXT_SEE_THROUGH = new RenderType("text_see_through", true);
    private static final RenderType TEXT_BACKGROUND = new RenderType("text_background", false);
    private static final RenderType TEXT_BACKGROUND_SEE_THROUGH = new RenderType("text_background_see_through", true);
    private static final RenderType ENTITY_CUTOUT = new RenderType("entity_cutout", false);

    public static RenderType text() {
        return TEXT;
    }

    public static RenderType textSeeThrough() {
        return TEXT_SEE_THROUGH;
    }

    public static RenderType m_269058_() {
        return TEXT_BACKGROUND;
    }

    public static RenderType m_269508_() {
        return TEXT_BACKGROUND_SEE_THROUGH;
    }

    public static RenderType entityCutout() {
        return ENTITY_CUTOUT;
    }
}

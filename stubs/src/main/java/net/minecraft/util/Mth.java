// Stand-in for Minecraft's Mth (not the real game).
package net.minecraft.util;

public final class Mth {
    private Mth() {
    }

    public static int m_14165_(double value) {
        int i = (int) value;
        return value > i ? i + 1 : i;
    }

    public static float m_14036_(float value, float min, float max) {
        return value < min ? min : Math.min(value, max);
    }
}

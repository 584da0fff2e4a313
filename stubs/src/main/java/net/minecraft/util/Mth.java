// Stand-in for Minecraft's Mth: math helpers.
package net.minecraft.util;

public final class Mth {
    private Mth() {}

    /** floor */
    public static int m_14107_(double value) {
        return (int) Math.floor(value);
    }
}

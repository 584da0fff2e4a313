// Stand-in for Minecraft's PalettedContainer: a cube of values, 16 per side for blocks and 4 for biomes.
package net.minecraft.world.level.chunk;

import java.util.Arrays;
import java.util.function.Predicate;

public class PalettedContainer<T> {
    private final int size;
    private final Object[] values;

    public PalettedContainer(int size, T value) {
        this.size = size;
        values = new Object[size * size * size];
        Arrays.fill(values, value);
    }

    @SuppressWarnings("unchecked")
    public T get(int x, int y, int z) {
        return (T) values[(y * size + z) * size + x];
    }

    /** set: returns the value it replaced */
    @SuppressWarnings("unchecked")
    public T m_156470_(int x, int y, int z, T value) {
        int index = (y * size + z) * size + x;
        T old = (T) values[index];
        values[index] = value;
        return old;
    }

    @SuppressWarnings("unchecked")
    public boolean maybeHas(Predicate<T> predicate) {
        for (Object value : values) if (predicate.test((T) value)) return true;
        return false;
    }
}

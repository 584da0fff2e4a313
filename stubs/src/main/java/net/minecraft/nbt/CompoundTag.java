// Stand-in for Minecraft's CompoundTag: named values; missing keys read as 0, false, "" or empty.
package net.minecraft.nbt;

import java.util.LinkedHashMap;
import java.util.Map;

public class CompoundTag implements Tag {
    private final Map<String, Object> values = new LinkedHashMap<>();

    /** putLong */
    public void m_128356_(String key, long value) {
        values.put(key, value);
    }

    /** putString */
    public void m_128359_(String key, String value) {
        values.put(key, value);
    }

    /** put */
    public void m_128365_(String key, Tag value) {
        values.put(key, value);
    }

    /** putBoolean */
    public void m_128379_(String key, boolean value) {
        // Stored as a Boolean, so getInt on this key gives 0 here, while Minecraft stores a byte
        // that any numeric getter reads back as 1 or 0.
        values.put(key, value);
    }

    /** putLongArray */
    public void m_128388_(String key, long[] value) {
        values.put(key, value);
    }

    /** putInt */
    public void m_128405_(String key, int value) {
        values.put(key, value);
    }

    /** getList; type 10 is a list of compounds, the only kind written here */
    public ListTag m_128437_(String key, int type) {
        // The type argument is ignored and any stored ListTag comes back, while Minecraft returns
        // an empty list when the stored elements are of another type.
        return values.get(key) instanceof ListTag list ? list : new ListTag();
    }

    /** contains */
    public boolean m_128441_(String key) {
        return values.containsKey(key);
    }

    /** getInt */
    public int m_128451_(String key) {
        return values.get(key) instanceof Number number ? number.intValue() : 0;
    }

    /** getLong */
    public long m_128454_(String key) {
        return values.get(key) instanceof Number number ? number.longValue() : 0L;
    }

    /** getString */
    public String m_128461_(String key) {
        return values.get(key) instanceof String text ? text : "";
    }

    /** getLongArray */
    public long[] m_128467_(String key) {
        return values.get(key) instanceof long[] array ? array : new long[0];
    }

    /** getCompound */
    public CompoundTag m_128469_(String key) {
        return values.get(key) instanceof CompoundTag tag ? tag : new CompoundTag();
    }

    /** getBoolean */
    public boolean m_128471_(String key) {
        return Boolean.TRUE.equals(values.get(key));
    }

    /** remove */
    public void m_128473_(String key) {
        values.remove(key);
    }

    @Override
    public CompoundTag m_6426_() {
        CompoundTag copy = new CompoundTag();
        values.forEach((key, value) -> copy.values.put(key, value instanceof Tag tag ? tag.m_6426_()
                : value instanceof long[] array ? array.clone() : value));
        return copy;
    }
}

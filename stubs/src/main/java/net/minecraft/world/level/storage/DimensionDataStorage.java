// Stand-in for Minecraft's DimensionDataStorage: a level's saved data, cached and read from the save.
package net.minecraft.world.level.storage;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.saveddata.SavedData;

public class DimensionDataStorage {
    private final Map<String, SavedData> cache = new HashMap<>();
    private final Map<String, CompoundTag> saved;

    public DimensionDataStorage(Map<String, CompoundTag> saved) {
        this.saved = saved;
    }

    /** computeIfAbsent: the cached data, else load of the saved tag, else create */
    @SuppressWarnings("unchecked")
    public <T extends SavedData> T m_164861_(Function<CompoundTag, T> load, Supplier<T> create, String name) {
        return (T) cache.computeIfAbsent(name, key -> saved.containsKey(key) ? load.apply(saved.get(key)) : create.get());
    }

    public void save() {
        cache.forEach((name, data) -> {
            if (!data.isDirty()) return;
            saved.put(name, data.m_7176_(new CompoundTag()));
            data.setDirty(false);
        });
    }
}

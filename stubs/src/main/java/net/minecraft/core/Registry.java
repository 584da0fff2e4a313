// Stand-in for Minecraft's Registry: values by id, ids by value.
package net.minecraft.core;

import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.Optional;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public class Registry<T> {
    private final Map<ResourceLocation, Holder.Reference<T>> holders = new HashMap<>();
    private final Map<T, ResourceLocation> ids = new IdentityHashMap<>();

    public void register(ResourceLocation id, T value) {
        holders.put(id, new Holder.Reference<>(value));
        ids.put(value, id);
    }

    /** get: null when the id is not registered */
    public T m_7745_(ResourceLocation id) {
        Holder.Reference<T> holder = holders.get(id);
        return holder == null ? null : holder.m_203334_();
    }

    /** getKey */
    public ResourceLocation m_7981_(T value) {
        return ids.get(value);
    }

    /** containsKey */
    public boolean m_7804_(ResourceLocation id) {
        return holders.containsKey(id);
    }

    /** getHolder */
    public Optional<Holder.Reference<T>> m_203636_(ResourceKey<T> key) {
        return Optional.ofNullable(holders.get(key.m_135782_()));
    }

    /** asLookup: what block states are read back through */
    public Registry<T> m_255303_() {
        return this;
    }
}

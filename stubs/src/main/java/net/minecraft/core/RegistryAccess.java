// Stand-in for Minecraft's RegistryAccess: the server's data-driven registries (here the biomes).
package net.minecraft.core;

import java.util.Map;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.Biomes;

public class RegistryAccess {
    private final Map<ResourceKey<?>, Registry<?>> registries;

    public RegistryAccess() {
        Registry<Biome> biomes = new Registry<>();
        Biomes.bootstrap(biomes);
        // Only biomes are held here, so any other registry key throws, unlike the server's full
        // registry access.
        registries = Map.of(Registries.f_256952_, biomes);
    }

    /** registryOrThrow */
    @SuppressWarnings("unchecked")
    public <E> Registry<E> m_175515_(ResourceKey<? extends Registry<? extends E>> key) {
        Registry<?> registry = registries.get(key);
        if (registry == null) throw new IllegalStateException("Missing registry: " + key.m_135782_());
        return (Registry<E>) registry;
    }
}

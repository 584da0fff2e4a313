// Stand-in for Minecraft's Biomes: biome keys, and the biomes this world registers.
package net.minecraft.world.level.biome;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;

public final class Biomes {
    public static final ResourceKey<Biome> PLAINS = key("plains");
    public static final ResourceKey<Biome> SNOWY_PLAINS = key("snowy_plains");
    public static final ResourceKey<Biome> NETHER_WASTES = key("nether_wastes");
    /** SWAMP */
    public static final ResourceKey<Biome> f_48207_ = key("swamp");
    /** MANGROVE_SWAMP */
    public static final ResourceKey<Biome> f_220595_ = key("mangrove_swamp");
    /** RIVER */
    public static final ResourceKey<Biome> f_48208_ = key("river");
    /** FROZEN_RIVER */
    public static final ResourceKey<Biome> f_48212_ = key("frozen_river");
    /** OCEAN */
    public static final ResourceKey<Biome> f_48174_ = key("ocean");
    /** DEEP_OCEAN */
    public static final ResourceKey<Biome> f_48225_ = key("deep_ocean");
    /** COLD_OCEAN */
    public static final ResourceKey<Biome> f_48168_ = key("cold_ocean");
    /** DEEP_COLD_OCEAN */
    public static final ResourceKey<Biome> f_48171_ = key("deep_cold_ocean");
    /** FROZEN_OCEAN */
    public static final ResourceKey<Biome> f_48211_ = key("frozen_ocean");
    /** DEEP_FROZEN_OCEAN */
    public static final ResourceKey<Biome> f_48172_ = key("deep_frozen_ocean");
    /** LUKEWARM_OCEAN */
    public static final ResourceKey<Biome> f_48167_ = key("lukewarm_ocean");
    /** DEEP_LUKEWARM_OCEAN */
    public static final ResourceKey<Biome> f_48170_ = key("deep_lukewarm_ocean");
    /** WARM_OCEAN */
    public static final ResourceKey<Biome> f_48166_ = key("warm_ocean");

    private Biomes() {}

    private static ResourceKey<Biome> key(String name) {
        return ResourceKey.m_135785_(Registries.f_256952_, new ResourceLocation(name));
    }

    /** Registers each biome with its temperature and water mobs. */
    public static void bootstrap(Registry<Biome> registry) {
        EntityType<?> cod = EntityType.f_20556_, salmon = EntityType.f_20519_, pufferfish = EntityType.f_20516_,
                tropical = EntityType.f_20489_, squid = EntityType.f_20480_, dolphin = EntityType.f_20559_;
        // Only these sixteen biomes get registered, while Minecraft registers every biome key.
        register(registry, PLAINS, 0.8F);
        register(registry, SNOWY_PLAINS, 0.0F);
        register(registry, NETHER_WASTES, 2.0F);
        register(registry, f_48207_, 0.8F);
        register(registry, f_220595_, 0.8F);
        register(registry, f_48208_, 0.5F, squid, salmon);
        register(registry, f_48212_, 0.0F, squid, salmon);
        register(registry, f_48174_, 0.5F, squid, cod, dolphin);
        register(registry, f_48225_, 0.5F, squid, cod, dolphin);
        register(registry, f_48168_, 0.5F, squid, cod, salmon);
        register(registry, f_48171_, 0.5F, squid, cod, salmon);
        register(registry, f_48211_, 0.0F, squid, salmon);
        register(registry, f_48172_, 0.5F, squid, salmon);
        register(registry, f_48167_, 0.5F, squid, cod, pufferfish, tropical, dolphin);
        register(registry, f_48170_, 0.5F, squid, cod, pufferfish, tropical, dolphin);
        register(registry, f_48166_, 0.5F, pufferfish, tropical);
    }

    /**
     * Each biome gets just a temperature and water mobs, unlike Minecraft's biomes, which also set
     * land mobs, spawn weights, precipitation, effects and generation features.
     */
    private static void register(Registry<Biome> registry, ResourceKey<Biome> key, float temperature, EntityType<?>... waterMobs) {
        registry.register(key.m_135782_(), new Biome(temperature, new MobSpawnSettings(waterMobs)));
    }
}

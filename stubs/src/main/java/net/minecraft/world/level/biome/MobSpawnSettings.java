// Stand-in for Minecraft's MobSpawnSettings: a biome's spawn entries by category.
package net.minecraft.world.level.biome;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import net.minecraft.util.random.WeightedRandomList;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;

public class MobSpawnSettings {
    private final Map<MobCategory, List<SpawnerData>> spawners = new EnumMap<>(MobCategory.class);

    public MobSpawnSettings(EntityType<?>... types) {
        for (EntityType<?> type : types) spawners.computeIfAbsent(type.m_20674_(), category -> new ArrayList<>()).add(new SpawnerData(type));
    }

    /** getMobs */
    public WeightedRandomList<SpawnerData> m_151798_(MobCategory category) {
        return new WeightedRandomList<>(spawners.getOrDefault(category, List.of()));
    }

    /**
     * SpawnerData holds only the type; Minecraft's also carries a weight and minimum and maximum
     * group counts.
     */
    public static class SpawnerData {
        /** type */
        public final EntityType<?> f_48404_;

        public SpawnerData(EntityType<?> type) {
            f_48404_ = type;
        }
    }
}

// Stand-in for Minecraft's Biome: a temperature and the mobs that spawn there.
package net.minecraft.world.level.biome;

public class Biome {
    private final float temperature;
    private final MobSpawnSettings mobs;

    public Biome(float temperature, MobSpawnSettings mobs) {
        this.temperature = temperature;
        this.mobs = mobs;
    }

    /** getBaseTemperature */
    public float m_47554_() {
        return temperature;
    }

    /** getMobSettings */
    public MobSpawnSettings m_47518_() {
        return mobs;
    }
}

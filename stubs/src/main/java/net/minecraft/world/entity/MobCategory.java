// Stand-in for Minecraft's MobCategory: the water spawn categories.
package net.minecraft.world.entity;

public enum MobCategory {
    WATER_CREATURE, WATER_AMBIENT
}

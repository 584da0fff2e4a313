// Stand-in for Minecraft's DimensionType: whether the dimension is ultraWarm (f_63857_).
package net.minecraft.world.level.dimension;

public record DimensionType(boolean f_63857_) {
}

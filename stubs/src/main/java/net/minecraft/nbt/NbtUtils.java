// Stand-in for Minecraft's NbtUtils: block states written as a Name and their fluid level.
package net.minecraft.nbt;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

public final class NbtUtils {
    private NbtUtils() {}

    /** writeBlockState */
    public static CompoundTag m_129202_(BlockState state) {
        CompoundTag tag = new CompoundTag();
        tag.m_128359_("Name", BuiltInRegistries.f_256975_.m_7981_(state.m_60734_()).toString());
        // Writes a level only when it is nonzero, while Minecraft writes every property of the
        // state, a level of 0 included.
        if (state.fluidLevel != 0) {
            CompoundTag properties = new CompoundTag();
            properties.m_128359_("level", Integer.toString(state.fluidLevel));
            tag.m_128365_("Properties", properties);
        }
        return tag;
    }

    /** readBlockState: an unknown id reads as air */
    public static BlockState m_247651_(Registry<Block> blocks, CompoundTag tag) {
        ResourceLocation id = ResourceLocation.m_135820_(tag.m_128461_("Name"));
        Block block = id == null ? null : blocks.m_7745_(id);
        if (block == null) return Blocks.AIR.m_49966_();
        String level = tag.m_128469_("Properties").m_128461_("level");
        return block.state(level.matches("\\d{1,2}") ? Integer.parseInt(level) : 0);
    }
}

// Stand-in for the world on disk: saved data and chunks by dimension, kept in memory across server restarts.
package net.minecraft.server;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.chunk.LevelChunkSection;

public final class WorldSave {
    public final Map<String, Map<String, CompoundTag>> data = new HashMap<>();
    public final Map<String, Map<Long, Chunk>> chunks = new HashMap<>();

    public record Chunk(LevelChunkSection[] sections, CompoundTag capabilities) {}
}

// Stand-in for Minecraft's ServerChunkCache: a level's loaded chunks, loaded from the save or generated.
package net.minecraft.server.level;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.server.WorldSave;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.level.ChunkEvent;

public class ServerChunkCache {
    /** chunkMap */
    public final ChunkMap f_8325_ = new ChunkMap();
    private final ServerLevel level;
    private final Map<Long, LevelChunk> chunks = new HashMap<>();
    private final Map<Long, WorldSave.Chunk> saved;

    ServerChunkCache(ServerLevel level, Map<Long, WorldSave.Chunk> saved) {
        this.level = level;
        this.saved = saved;
    }

    /** getChunkNow: the loaded chunk, or null */
    public LevelChunk m_7131_(int x, int z) {
        return chunks.get(ChunkPos.asLong(x, z));
    }

    /** Builds the chunk from the save or the generator, hands its capabilities their saved tags, and posts ChunkEvent.Load. */
    public void load(int x, int z) {
        WorldSave.Chunk old = saved.get(ChunkPos.asLong(x, z));
        LevelChunk chunk = new LevelChunk(level, new ChunkPos(x, z), old == null ? null : old.sections());
        if (old == null) level.generator.accept(chunk);
        else chunk.loadCapabilities(old.capabilities());
        chunks.put(ChunkPos.asLong(x, z), chunk);
        MinecraftForge.EVENT_BUS.post(new ChunkEvent.Load(chunk));
    }

    /** Saves the chunk, invalidates its capabilities, posts ChunkEvent.Unload, then drops it. */
    public void unload(int x, int z) {
        LevelChunk chunk = chunks.get(ChunkPos.asLong(x, z));
        save(chunk);
        chunk.invalidateCapabilities();
        MinecraftForge.EVENT_BUS.post(new ChunkEvent.Unload(chunk));
        chunks.remove(ChunkPos.asLong(x, z));
    }

    void saveAll() {
        chunks.values().forEach(this::save);
    }

    private void save(LevelChunk chunk) {
        if (!chunk.isUnsaved()) return;
        saved.put(chunk.m_7697_().m_45588_(), new WorldSave.Chunk(chunk.sections, chunk.saveCapabilities()));
        chunk.m_8092_(false);
    }
}

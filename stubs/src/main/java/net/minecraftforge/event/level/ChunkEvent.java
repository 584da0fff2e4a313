// Stand-in for Forge's ChunkEvent: a chunk loaded into or unloaded from its level.
package net.minecraftforge.event.level;

import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraftforge.eventbus.api.Event;

public class ChunkEvent extends Event {
    private final LevelChunk chunk;

    /**
     * Accepts only a LevelChunk, where Forge's ChunkEvent takes any ChunkAccess.
     */
    public ChunkEvent(LevelChunk chunk) {
        this.chunk = chunk;
    }

    public LevelAccessor getLevel() {
        return chunk.m_62953_();
    }

    public ChunkAccess getChunk() {
        return chunk;
    }

    public static class Load extends ChunkEvent {
        public Load(LevelChunk chunk) {
            super(chunk);
        }
    }

    public static class Unload extends ChunkEvent {
        public Unload(LevelChunk chunk) {
            super(chunk);
        }
    }
}

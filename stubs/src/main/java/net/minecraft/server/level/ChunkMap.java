// Stand-in for Minecraft's ChunkMap: with no clients, it records which chunks had their biomes resent.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.level.chunk.ChunkAccess;

public class ChunkMap {
    public final List<ChunkAccess> resent = new ArrayList<>();

    /** resendBiomesForChunks */
    public void m_274524_(List<ChunkAccess> chunks) {
        resent.addAll(chunks);
    }
}

// Stand-in for Minecraft's ChunkAccess: a 16-wide column of sections between the build heights.
package net.minecraft.world.level.chunk;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Only sections, position, build heights and an unsaved flag are kept; Minecraft's ChunkAccess
 * also holds heightmaps, block entities and structure data.
 */
public abstract class ChunkAccess {
    private final ChunkPos pos;
    private final int minY, maxY;
    public final LevelChunkSection[] sections;
    private boolean unsaved;

    /** Null sections make a new chunk of air, unsaved until it is first written. */
    protected ChunkAccess(ChunkPos pos, int minY, int maxY, LevelChunkSection[] sections) {
        this.pos = pos;
        this.minY = minY;
        this.maxY = maxY;
        unsaved = sections == null;
        if (sections == null) {
            sections = new LevelChunkSection[(maxY - minY) >> 4];
            for (int i = 0; i < sections.length; i++) sections[i] = new LevelChunkSection();
        }
        this.sections = sections;
    }

    /** getPos */
    public ChunkPos m_7697_() {
        return pos;
    }

    /** getBlockState */
    public BlockState m_8055_(BlockPos pos) {
        int index = m_151564_(pos.m_123342_());
        return index < 0 || index >= sections.length ? Blocks.AIR.m_49966_()
                : sections[index].getBlockState(pos.m_123341_() & 15, pos.m_123342_() & 15, pos.m_123343_() & 15);
    }

    /** getSection */
    public LevelChunkSection m_183278_(int index) {
        return sections[index];
    }

    /** getSectionIndex */
    public int m_151564_(int y) {
        return (y >> 4) - (minY >> 4);
    }

    /** getMinBuildHeight */
    public int m_141937_() {
        return minY;
    }

    /** getMaxBuildHeight, exclusive */
    public int m_151558_() {
        return maxY;
    }

    /** setUnsaved */
    public void m_8092_(boolean unsaved) {
        this.unsaved = unsaved;
    }

    public boolean isUnsaved() {
        return unsaved;
    }
}

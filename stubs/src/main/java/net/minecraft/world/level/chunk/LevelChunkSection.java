// Stand-in for Minecraft's LevelChunkSection: 16x16x16 block states and 4x4x4 biome cells.
package net.minecraft.world.level.chunk;

import java.util.function.Predicate;

import net.minecraft.core.Holder;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

public class LevelChunkSection {
    private final PalettedContainer<BlockState> states = new PalettedContainer<>(16, Blocks.AIR.m_49966_());
    /**
     * Biome cells start as null here, while Minecraft fills every new section with a biome.
     */
    private final PalettedContainer<Holder<Biome>> biomes = new PalettedContainer<>(4, null);

    /** maybeHas */
    public boolean m_63002_(Predicate<BlockState> predicate) {
        return states.maybeHas(predicate);
    }

    /** getNoiseBiome, in cell coordinates 0..3 */
    public Holder<Biome> m_204433_(int x, int y, int z) {
        return biomes.get(x, y, z);
    }

    /** getBiomes */
    public PalettedContainer<Holder<Biome>> m_187996_() {
        return biomes;
    }

    public BlockState getBlockState(int x, int y, int z) {
        return states.get(x, y, z);
    }

    public BlockState setBlockState(int x, int y, int z, BlockState state) {
        return states.m_156470_(x, y, z, state);
    }
}

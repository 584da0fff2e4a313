// Stand-in for Minecraft's LevelAccessor: reads and writes blocks.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

public interface LevelAccessor {
    /** getBlockState */
    BlockState m_8055_(BlockPos pos);

    /** setBlock: true only when the block changed */
    boolean m_7731_(BlockPos pos, BlockState state, int flags);
}

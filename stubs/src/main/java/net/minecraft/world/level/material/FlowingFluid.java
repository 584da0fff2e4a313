// Stand-in for Minecraft's FlowingFluid: a fluid that spreads into neighbouring blocks.
package net.minecraft.world.level.material;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.state.BlockState;

public class FlowingFluid extends Fluid {
    @SafeVarargs
    public FlowingFluid(TagKey<Fluid>... tags) {
        super(tags);
    }

    /** spreadTo: moves fluid into pos, which held stateBefore, flowing in the given direction */
    public void m_6364_(LevelAccessor level, BlockPos pos, BlockState stateBefore, Direction direction, FluidState fluidState) {
        level.m_7731_(pos, fluidState.createLegacyBlock(), 3);
    }
}

// Stand-in for Minecraft's BlockState: one canonical state of a block, compared with ==.
package net.minecraft.world.level.block.state;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.FluidState;

public final class BlockState {
    private final Block block;
    /**
     * One fluid level replaces Minecraft's block properties; states carry no other property
     * values.
     */
    public final int fluidLevel;
    private final FluidState fluidState;

    public BlockState(Block block, int fluidLevel, Fluid fluid) {
        this.block = block;
        this.fluidLevel = fluidLevel;
        fluidState = fluid == null ? FluidState.EMPTY : new FluidState(fluid, fluidLevel == 0, this);
    }

    /** is */
    public boolean m_60713_(Block block) {
        return this.block == block;
    }

    /** getBlock */
    public Block m_60734_() {
        return block;
    }

    /** isAir */
    public boolean m_60795_() {
        return block.air;
    }

    /** getFluidState */
    public FluidState m_60819_() {
        return fluidState;
    }

    /** hasBlockEntity */
    public boolean m_155947_() {
        return block.blockEntity;
    }
}

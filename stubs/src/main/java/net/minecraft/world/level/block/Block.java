// Stand-in for Minecraft's Block: a block type with its canonical states.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluid;

public class Block {
    public final boolean air, blockEntity;
    private final BlockState[] states;

    public Block(boolean air, boolean blockEntity) {
        this(air, blockEntity, null, 1);
    }

    protected Block(boolean air, boolean blockEntity, Fluid fluid, int levels) {
        this.air = air;
        this.blockEntity = blockEntity;
        states = new BlockState[levels];
        for (int level = 0; level < levels; level++) states[level] = new BlockState(this, level, fluid);
    }

    /** defaultBlockState */
    public BlockState m_49966_() {
        return states[0];
    }

    /** The state with the given fluid level (0 is the source), or the default one. */
    public BlockState state(int fluidLevel) {
        return fluidLevel >= 0 && fluidLevel < states.length ? states[fluidLevel] : states[0];
    }
}

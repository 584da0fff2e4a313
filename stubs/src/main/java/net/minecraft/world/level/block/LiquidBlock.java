// Stand-in for Minecraft's LiquidBlock: a fluid's block, with a source state and flowing states.
package net.minecraft.world.level.block;

import net.minecraft.world.level.material.FlowingFluid;

public class LiquidBlock extends Block {
    public final FlowingFluid fluid;

    public LiquidBlock(FlowingFluid fluid) {
        super(false, false, fluid, 8);
        this.fluid = fluid;
    }
}

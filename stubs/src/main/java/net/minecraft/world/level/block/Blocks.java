// Stand-in for Minecraft's Blocks: the few blocks this world needs.
package net.minecraft.world.level.block;

import net.minecraft.tags.FluidTags;
import net.minecraft.world.level.material.FlowingFluid;

public final class Blocks {
    public static final Block AIR = new Block(true, false);
    public static final Block STONE = new Block(false, false);
    public static final Block CHEST = new Block(false, true);
    /** WATER */
    public static final Block f_49990_ = new LiquidBlock(new FlowingFluid(FluidTags.f_13131_));
    /** LAVA */
    public static final Block f_49991_ = new LiquidBlock(new FlowingFluid());

    private Blocks() {}
}

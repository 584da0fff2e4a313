// Stand-in for Minecraft's FluidState: the fluid in a block state, if any.
package net.minecraft.world.level.material;

import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.state.BlockState;

public final class FluidState {
    public static final FluidState EMPTY = new FluidState(null, false, null);
    private final Fluid fluid;
    private final boolean source;
    private final BlockState block;

    public FluidState(Fluid fluid, boolean source, BlockState block) {
        this.fluid = fluid;
        this.source = source;
        this.block = block;
    }

    /** isSource */
    public boolean m_76170_() {
        return source;
    }

    /** isEmpty */
    public boolean m_76178_() {
        return fluid == null;
    }

    /** is */
    public boolean m_205070_(TagKey<Fluid> tag) {
        return fluid != null && fluid.tags.contains(tag);
    }

    public BlockState createLegacyBlock() {
        // Returns the stored block, null for EMPTY, where Minecraft derives it from the fluid.
        return block;
    }
}

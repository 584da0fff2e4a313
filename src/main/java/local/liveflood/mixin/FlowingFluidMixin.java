/*
 * Hooks the flood into vanilla fluid spreading. After the injected FlowingFluid method finishes,
 * FloodFluids.spread receives the level, the target position, the target's state from before the
 * spread, and the direction, and decides ownership there.
 */
package local.liveflood.mixin;

import local.liveflood.FloodFluids;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FlowingFluid;
import net.minecraft.world.level.material.FluidState;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Fluid that flows out of the flood's own blocks stays owned: runs at the end of spreadTo.
 */
@Mixin(FlowingFluid.class)
public abstract class FlowingFluidMixin {
    /**
     * TAIL puts the call after the method body, so spread runs only once the spread has finished.
     * The FluidState argument is not passed on.
     */
    @Inject(method = "m_6364_", at = @At("TAIL"))
    private void liveflood$spread(LevelAccessor level, BlockPos pos, BlockState state, Direction direction,
                                  FluidState fluidState, CallbackInfo callback) {
        FloodFluids.spread(level, pos, state, direction);
    }
}

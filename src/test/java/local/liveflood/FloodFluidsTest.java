/*
 * Checks ownership of fluid spreading from flood blocks. Water flowing east into a hole cut in the
 * flood's wall is owned and drains when the flood drops to 35. Flow into a chest position, and
 * flow from a water block placed by hand, keep their flowing state after the drop.
 */
package local.liveflood;

import static org.junit.jupiter.api.Assertions.assertSame;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LiquidBlock;
import net.minecraft.world.level.block.state.BlockState;
import org.junit.jupiter.api.Test;

class FloodFluidsTest extends FloodServerTest {
    @Test
    void fluidFromFloodBlocksIsOwnedButNotFromUnownedSourcesOrIntoBlockEntities() {
        player("/flood 40");
        tickUntilIdle();
        // The hollow under x and z 2..13 holds flood water up to Y 39; x 14 is its stone wall.
        BlockPos fromFlood = new BlockPos(14, 39, 5), intoChest = new BlockPos(14, 38, 5), fromUnowned = new BlockPos(21, 75, 20);
        overworld.m_7731_(fromFlood, Blocks.AIR.m_49966_(), 3);
        overworld.m_7731_(intoChest, Blocks.CHEST.m_49966_(), 3);
        overworld.m_7731_(fromUnowned.m_121945_(Direction.WEST), Blocks.f_49990_.m_49966_(), 3);
        // Level-1 flowing water is what each spread call writes and what the asserts expect to
        // remain.
        BlockState flowing = Blocks.f_49990_.state(1);
        for (BlockPos target : List.of(fromFlood, intoChest, fromUnowned)) {
            // The state is read before the spread so that FloodFluids.spread gets the prior state,
            // as the injected call does.
            BlockState before = overworld.m_8055_(target);
            ((LiquidBlock) Blocks.f_49990_).fluid.m_6364_(overworld, target, before, Direction.EAST, flowing.m_60819_());
            // What the woven mixin runs at the end of spreadTo.
            FloodFluids.spread(overworld, target, before, Direction.EAST);
        }
        tickUntilIdle();
        player("/flood 35");
        tickUntilIdle();
        // Owned flow at Y 39 is above the new top of 34 and drains; the other two keep the flowing
        // state.
        assertSame(Blocks.AIR.m_49966_(), overworld.m_8055_(fromFlood));
        assertSame(flowing, overworld.m_8055_(intoChest));
        assertSame(flowing, overworld.m_8055_(fromUnowned));
    }
}

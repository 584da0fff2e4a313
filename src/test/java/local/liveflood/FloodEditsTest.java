/*
 * Checks that player edits inside flood water release those blocks from flood ownership. After
 * /flood 72 fills column 20,20, break, place, multi-place, bucket and chest-click events each
 * clear the owned bit of their position in the chunk's FloodProgress. A plain right-click on water
 * and a break cancelled by another listener keep the bit. Lowering the flood then leaves the
 * forgotten blocks as water and removes the owned ones.
 */
package local.liveflood;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.common.util.BlockSnapshot;
import net.minecraftforge.event.entity.player.FillBucketEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import org.junit.jupiter.api.Test;

class FloodEditsTest extends FloodServerTest {
    static final BlockPos CANCELLED = new BlockPos(20, 69, 20);

    static {
        // Another mod's listener that cancels one break.
        MinecraftForge.EVENT_BUS.addListener(EventPriority.HIGHEST, (BlockEvent.BreakEvent event) -> event.setCanceled(event.getPos().equals(CANCELLED)));
    }

    @Test
    void playerEditsAtFloodBlocksAreForgottenUnlessCancelled() {
        player("/flood 72");
        tickUntilIdle();
        // Flood water fills X 20, Z 20 from its ground at Y 59 up to 71.
        BlockPos broken = new BlockPos(20, 60, 20), placed = new BlockPos(20, 61, 20), multi = new BlockPos(20, 62, 20),
                bucket = new BlockPos(20, 64, 20), chest = new BlockPos(20, 66, 20), clicked = new BlockPos(20, 67, 20);
        MinecraftForge.EVENT_BUS.post(new BlockEvent.BreakEvent(overworld, broken));
        MinecraftForge.EVENT_BUS.post(new BlockEvent.EntityPlaceEvent(overworld, placed));
        // Only the second snapshot, at multi, lies in the checked column; the one at X 21 is not
        // asserted.
        MinecraftForge.EVENT_BUS.post(new BlockEvent.EntityMultiPlaceEvent(overworld, List.of(new BlockSnapshot(new BlockPos(21, 62, 20)), new BlockSnapshot(multi))));
        // A hit with Direction.UP must free both bucket and bucket.m_7494_(), as the loop below
        // expects.
        MinecraftForge.EVENT_BUS.post(new FillBucketEvent(overworld, new BlockHitResult(bucket, Direction.UP)));
        // The chest is placed first so the right-click lands on a block entity. The later click at
        // clicked, still water, must keep ownership.
        overworld.m_7731_(chest, Blocks.CHEST.m_49966_(), 3);
        MinecraftForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickBlock(overworld, chest));
        MinecraftForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickBlock(overworld, clicked));
        MinecraftForge.EVENT_BUS.post(new BlockEvent.BreakEvent(overworld, CANCELLED));

        // Chunk 1,1 covers X and Z 16..31, so it holds every checked position in column 20,20.
        LevelChunk chunk = overworld.m_7726_().m_7131_(1, 1);
        FloodProgress progress = FloodProgress.get(chunk);
        for (BlockPos pos : List.of(broken, placed, multi, bucket, bucket.m_7494_(), chest, clicked, CANCELLED)) {
            // Identity comparison works because the list holds these very objects. Only clicked
            // and CANCELLED must stay owned.
            boolean forgotten = pos != clicked && pos != CANCELLED;
            assertEquals(!forgotten, progress.owned.get(FloodProgress.index(chunk, pos)), "Y " + pos.m_123342_());
        }
        // Placing strictly below 58 drains owned blocks at Y 58 and above. The forgotten block at
        // Y 60 stays water, and the owned one at CANCELLED turns to air.
        player("/flood 58");
        tickUntilIdle();
        assertSame(Blocks.f_49990_.m_49966_(), overworld.m_8055_(broken));
        assertSame(Blocks.AIR.m_49966_(), overworld.m_8055_(CANCELLED));
    }
}

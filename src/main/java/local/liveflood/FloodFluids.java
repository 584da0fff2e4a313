/*
 * Runs when fluid spreads from one block into a neighbour, given the target, its prior state and
 * the direction, and extends flood ownership from a claimed source to the target. Both chunks must
 * be available, the source's claim must still match its state, and the target must now hold the
 * same liquid block. The target is then claimed, with the target's prior state or its existing
 * claim's original as the original. The chunk's ownership pass may then be marked stale and its
 * cleanup cursor rewound before LiveFlood.fluidChanged is told.
 */
package local.liveflood;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.LiquidBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;

public final class FloodFluids {
    private FloodFluids() {}

    public static void spread(LevelAccessor access, BlockPos target, BlockState before, Direction direction) {
        if (!(access instanceof ServerLevel level)) return;
        // The source is the block one step back, opposite the spread direction.
        BlockPos source = target.m_121945_(direction.m_122424_());
        if (level.m_151570_(target) || level.m_151570_(source)) return;
        LevelChunk sourceChunk = level.m_7726_().m_7131_(source.m_123341_() >> 4, source.m_123343_() >> 4);
        LevelChunk targetChunk = level.m_7726_().m_7131_(target.m_123341_() >> 4, target.m_123343_() >> 4);
        if (sourceChunk == null || targetChunk == null) return;
        FloodProgress parent = FloodProgress.get(sourceChunk);
        FloodProgress.Claim parentClaim = parent.claimAt(FloodProgress.index(sourceChunk, source));
        // Only fluid spreading out of flood-owned blocks is tracked
        if (parentClaim == null) return;
        BlockState sourceState = sourceChunk.m_8055_(source);
        BlockState after = targetChunk.m_8055_(target);
        if (!parentClaim.matches(sourceState) || !(after.m_60734_() instanceof LiquidBlock)
                || after.m_60734_() != sourceState.m_60734_() || after == before) return;
        FloodProgress child = FloodProgress.get(targetChunk);
        int index = FloodProgress.index(targetChunk, target);
        FloodProgress.Claim existing = child.claimAt(index);
        // An unclaimed target is claimed only if its prior state's fluid passes m_76178_ and the
        // prior state fails m_155947_.
        if (existing == null && (!before.m_60819_().m_76178_() || before.m_155947_()))
            return;
        // Reusing an existing claim's original means a block claimed many times still restores to
        // its first state.
        BlockState original = existing == null ? before : existing.original;
        child.record(index, after.m_60734_().m_49966_(), original);
        targetChunk.m_8092_(true);
        FloodSettings settings = FloodSettings.get(level);
        // Setting ownershipRevision to -1 marks the chunk's ownership pass stale when the spread
        // reaches the flood height, or when layers are off and the liquid is not the fill block.
        if (target.m_123342_() >= settings.height || !settings.layers && after.m_60734_() != settings.fill.m_60734_())
            child.ownershipRevision = -1L;
        if (target.m_123342_() < settings.height && after.m_60734_() == settings.fill.m_60734_()
                && !after.m_60819_().m_76170_()) {
            int top = Math.min(settings.height, level.m_151558_());
            // The cursor counts layers down from the top: with top 64, target y 60, local x 3 and
            // z 2 it is 3 * 256 + 35 = 803. Taking the min only ever moves the saved cursor back.
            int cursor = ((top - 1) - target.m_123342_()) * 256 + (index & 255);
            child.tag.m_128379_("CleanupDone", false);
            child.tag.m_128405_("CleanupCursor", Math.min(child.tag.m_128451_("CleanupCursor"), cursor));
        }
        LiveFlood.fluidChanged(level, targetChunk, settings);
    }
}

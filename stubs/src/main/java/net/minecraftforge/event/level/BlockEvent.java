// Stand-in for Forge's BlockEvent: a player breaking or placing blocks.
package net.minecraftforge.event.level;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.LevelAccessor;
import net.minecraftforge.common.util.BlockSnapshot;
import net.minecraftforge.eventbus.api.Event;

/**
 * Lacks the block state Forge's BlockEvent carries, and its subclasses' player or entity.
 */
public class BlockEvent extends Event {
    private final LevelAccessor level;
    private final BlockPos pos;

    public BlockEvent(LevelAccessor level, BlockPos pos) {
        this.level = level;
        this.pos = pos;
    }

    public LevelAccessor getLevel() {
        return level;
    }

    public BlockPos getPos() {
        return pos;
    }

    public static class BreakEvent extends BlockEvent {
        public BreakEvent(LevelAccessor level, BlockPos pos) {
            super(level, pos);
        }
    }

    public static class EntityPlaceEvent extends BlockEvent {
        public EntityPlaceEvent(LevelAccessor level, BlockPos pos) {
            super(level, pos);
        }
    }

    /** A placement of several blocks; its position is that of the first snapshot. */
    public static class EntityMultiPlaceEvent extends EntityPlaceEvent {
        private final List<BlockSnapshot> snapshots;

        public EntityMultiPlaceEvent(LevelAccessor level, List<BlockSnapshot> snapshots) {
            super(level, snapshots.get(0).getPos());
            // Stores the caller's list, where Forge keeps an immutable copy.
            this.snapshots = snapshots;
        }

        public List<BlockSnapshot> getReplacedBlockSnapshots() {
            return snapshots;
        }
    }
}

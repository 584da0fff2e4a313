/*
 * Fills the cells of loaded chunks with a configured block state, a bounded slice per tick, and
 * keeps per-chunk progress so work resumes where it stopped. Chunks reach the work through load,
 * enqueue or resetQueue. Each of the four queues is a FIFO of chunk keys paired with a set, so a
 * key is never queued twice. tick runs ownership maintenance first and then, depending on the
 * mode, narrows the queue to nearby chunks or sorts it. It then scans the main queue and finishes
 * with cleanup in quick mode and the background scan in fast mode. Cursors live in each chunk's
 * FloodProgress tag and scanned bitset; the biome pass runs only when no block work is left.
 */
package local.liveflood;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;

/**
 * Keeps the scan state for one level; its fields are read and changed directly, with no locking.
 */
final class FloodWorker {
    /**
     * Keys map to the chunk instance last seen for them; each queue pass checks that the level
     * still returns that instance before using it.
     */
    final Map<Long, LevelChunk> loaded = new HashMap<>();
    final ArrayDeque<Long> queue = new ArrayDeque<>();
    final Set<Long> queued = new HashSet<>();
    final ArrayDeque<Long> cleanupQueue = new ArrayDeque<>();
    final Set<Long> cleanupQueued = new HashSet<>();
    final ArrayDeque<Long> backgroundQueue = new ArrayDeque<>();
    final Set<Long> backgroundQueued = new HashSet<>();
    final ArrayDeque<Long> maintenanceQueue = new ArrayDeque<>();
    final Set<Long> maintenanceQueued = new HashSet<>();
    final FloodBiomes biomes = new FloodBiomes();
    final BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
    /**
     * Cells placed or restored; reset only by resetQueue.
     */
    long changed;
    long finished;

    /**
     * Every loaded chunk is remembered even when the flood is off, so resetQueue can later enqueue
     * it.
     */
    void load(ServerLevel level, LevelChunk chunk) {
        long key = chunk.m_7697_().m_45588_();
        loaded.put(key, chunk);
        FloodSettings settings = FloodSettings.get(level);
        if (settings.enabled) enqueue(chunk, settings);
    }

    /**
     * The two-argument remove deletes the entry only if it still maps to this instance, so a newer
     * chunk stored under the same key is kept.
     */
    void unload(LevelChunk chunk) {
        loaded.remove(chunk.m_7697_().m_45588_(), chunk);
    }

    /**
     * A chunk with ownership records from an older maintenance revision joins the maintenance
     * queue. A chunk already done for this revision goes only to the cleanup queue. Any other
     * chunk goes to the main scan queue.
     */
    void enqueue(LevelChunk chunk, FloodSettings settings) {
        FloodProgress progress = FloodProgress.get(chunk);
        biomes.enqueue(chunk, settings);
        if (!progress.owned.isEmpty() && progress.ownershipRevision != settings.maintenanceRevision) {
            long key = chunk.m_7697_().m_45588_();
            if (maintenanceQueued.add(key)) maintenanceQueue.addLast(key);
        }
        if (isFinished(chunk, settings)) {
            enqueueCleanup(chunk, settings);
            return;
        }
        long key = chunk.m_7697_().m_45588_();
        if (queued.add(key)) queue.addLast(key);
    }

    /**
     * Drops every queue, both counters and the biome work, then rebuilds the queues from the
     * loaded chunks after their coverage is prepared.
     */
    void resetQueue(FloodSettings settings) {
        queue.clear();
        queued.clear();
        cleanupQueue.clear();
        cleanupQueued.clear();
        backgroundQueue.clear();
        backgroundQueued.clear();
        maintenanceQueue.clear();
        maintenanceQueued.clear();
        biomes.clear();
        changed = 0;
        finished = 0;
        for (LevelChunk chunk : loaded.values()) {
            FloodProgress.get(chunk).prepareCoverage(chunk, settings);
            enqueue(chunk, settings);
        }
    }

    /**
     * A chunk is finished only when its stored Revision equals the current one and Done is set, so
     * a marker from an old revision always counts as unfinished.
     */
    static boolean isFinished(LevelChunk chunk, FloodSettings settings) {
        CompoundTag tag = FloodProgress.get(chunk).tag;
        return tag.m_128454_("Revision") == settings.revision && tag.m_128471_("Done");
    }

    boolean hasBlockWork() {
        return !queue.isEmpty() || !cleanupQueue.isEmpty() || !backgroundQueue.isEmpty()
                || !maintenanceQueue.isEmpty();
    }

    /**
     * Biome updates wait until all four block queues are empty.
     */
    void biomeTick(ServerLevel level, FloodSettings settings, long deadline) {
        if (!hasBlockWork()) biomes.tick(level, settings, loaded, deadline);
    }

    void tick(ServerLevel level, FloodSettings settings, long deadline) {
        // Maintenance gets at most 2 ms of this tick, or less if the caller's deadline comes
        // first.
        maintain(level, settings, Math.min(deadline, System.nanoTime() + 2_000_000L));
        if (settings.fast) restrictQuickRadius(level, settings);
        if (settings.quick) prioritizeSurface(level, settings);
        // Scan budget counts cells checked. In fast mode it is 65536; otherwise it is speed. A
        // speed of 1000 gives a placement limit of max(64, 250) = 250, and a speed of 100 gives
        // 64.
        int budget = settings.fast ? 65536 : settings.speed;
        int placed = 0;
        int placementLimit = settings.fast ? 4096 : Math.min(4096, Math.max(64, settings.speed / 4));
        while (budget > 0 && placed < placementLimit && !queue.isEmpty() && System.nanoTime() < deadline) {
            long key = queue.removeFirst();
            LevelChunk chunk = loaded.get(key);
            // Stale keys are dropped from the dedupe set as well, so the chunk can be queued again
            // after it reloads.
            if (chunk == null || level.m_7726_().m_7131_(
                    chunk.m_7697_().f_45578_, chunk.m_7697_().f_45579_) != chunk) {
                queued.remove(key);
                continue;
            }
            FloodProgress progress = FloodProgress.get(chunk);
            progress.prepareCoverage(chunk, settings);
            CompoundTag marker = progress.tag;
            // A marker from another revision is replaced by a fresh tag, which discards its Cursor
            // and Done values and starts the scan over.
            if (marker.m_128454_("Revision") != settings.revision) {
                marker = new CompoundTag();
                marker.m_128356_("Revision", settings.revision);
            }
            // Cursor packs a layer and a cell: cursor >>> 8 is the layer index, and the low 8 bits
            // give x = offset & 15 and z = offset >>> 4.
            int cursor = marker.m_128451_("Cursor");
            int minY = level.m_141937_();
            int topY = Math.min(settings.height, level.m_151558_());
            // For example, minY -64 and topY 64 give 128 layers times 256, which is 32768 cells.
            int total = Math.max(0, topY - minY) * 256;
            // In quick mode the background scan works from the other end, so each scan stops where
            // the other's cursor has reached. Otherwise both walk upward and each covers every cell.
            int limit = total - (settings.quick ? marker.m_128451_("BackgroundCursor") : 0);
            int slice = Math.min(256, budget);
            int checked = 0;
            while (cursor < limit && checked < slice && placed < placementLimit && System.nanoTime() < deadline) {
                // Quick mode walks downward from topY - 1, so cursor 4612 is layer 18 at y = topY
                // - 19, x + 4, z + 0; otherwise it is y = minY + 18.
                int y = settings.quick ? topY - 1 - (cursor >>> 8) : minY + (cursor >>> 8);
                // At the first cell of a section (y & 15 is 0 going up, or 15 going down), a
                // section that is already fully scanned, or whose m_63002_ check finds no state
                // passing the test, is skipped. The skip costs one check and jumps 4096 cells.
                if ((cursor & 255) == 0 && (y & 15) == (settings.quick ? 15 : 0)
                        && (sectionScanned(progress, y, minY)
                        || !chunk.m_183278_(chunk.m_151564_(y)).m_63002_(state -> state.m_60795_()))) {
                    cursor = Math.min(limit, cursor + 4096);
                    markSection(progress, y, minY);
                    checked++;
                    continue;
                }
                int offset = cursor & 255;
                pos.m_122178_(chunk.m_7697_().m_45604_() + (offset & 15),
                        y, chunk.m_7697_().m_45605_() + (offset >>> 4));
                int index = FloodProgress.index(chunk, pos);
                // The scanned bit keeps a cell from being placed twice, even after the marker
                // resets; a cell is recorded only when the placement call succeeds.
                if (!progress.scanned.get(index) && chunk.m_8055_(pos).m_60795_()) {
                    BlockState original = chunk.m_8055_(pos);
                    if (level.m_7731_(pos, settings.fill, 50)) {
                        progress.record(index, settings.fill, original);
                        changed++;
                        placed++;
                    }
                }
                progress.scanned.set(index);
                cursor++;
                checked++;
            }
            // Skipped sections and checked cells both spend the shared budget, which carries over
            // to the next chunk.
            budget -= checked;
            marker.m_128405_("Cursor", cursor);
            marker.m_128405_("Height", settings.height);
            // The marker is written back and the chunk flagged on every pass, including partial
            // ones, so the cursor survives the chunk leaving memory.
            boolean done = cursor >= limit;
            marker.m_128379_("Done", done);
            progress.tag = marker;
            chunk.m_8092_(true);
            if (done) {
                queued.remove(key);
                finished++;
                enqueueCleanup(chunk, settings);
            } else {
                queue.addLast(key);
                // If a chunk made no progress, the deadline or the placement limit was already
                // reached, so the loop stops instead of cycling through the queue.
                if (checked == 0) break;
            }
        }
        // Cleanup gets only the budget and placements the main scan left over, and only once the
        // main queue is empty.
        if (settings.quick && queue.isEmpty()) {
            cleanup(level, settings, deadline, budget, placementLimit - placed);
        }
        if (settings.fast && queue.isEmpty() && cleanupQueue.isEmpty()) {
            background(level, settings, Math.min(deadline, System.nanoTime() + 2_000_000L));
        }
    }

    /**
     * Clamps each player's x and z to the chunk's 16-block square, so the distance is zero for a
     * player standing inside it. The radius is compared in squared form.
     */
    static boolean withinQuickRadius(ServerLevel level, LevelChunk chunk, int radius) {
        double minX = chunk.m_7697_().m_45604_();
        double minZ = chunk.m_7697_().m_45605_();
        for (ServerPlayer player : level.m_6907_()) {
            double dx = Math.max(0, Math.max(minX - player.m_20185_(), player.m_20185_() - (minX + 16)));
            double dz = Math.max(0, Math.max(minZ - player.m_20189_(), player.m_20189_() - (minZ + 16)));
            if (dx * dx + dz * dz <= (double) radius * radius) return true;
        }
        return false;
    }

    /**
     * Nearby chunks are enqueued for the main scan. Main-queue keys outside the radius move to the
     * background queue. Background keys that are now nearby or unloaded are dropped, and cleanup
     * is limited to nearby chunks.
     */
    private void restrictQuickRadius(ServerLevel level, FloodSettings settings) {
        Set<Long> nearby = new HashSet<>();
        for (Map.Entry<Long, LevelChunk> entry : loaded.entrySet()) {
            if (withinQuickRadius(level, entry.getValue(), settings.quickRadius)) {
                nearby.add(entry.getKey());
                enqueue(entry.getValue(), settings);
            }
        }
        queue.removeIf(key -> {
            if (nearby.contains(key)) return false;
            if (backgroundQueued.add(key)) backgroundQueue.addLast(key);
            return true;
        });
        // Keys enqueued earlier but now out of range lose their dedupe entry here, matching their
        // removal from the queue above.
        queued.retainAll(nearby);
        backgroundQueue.removeIf(key -> {
            if (!nearby.contains(key) && loaded.containsKey(key)) return false;
            backgroundQueued.remove(key);
            return true;
        });
        cleanupQueue.removeIf(key -> !nearby.contains(key));
        cleanupQueued.retainAll(nearby);
    }

    /**
     * Scans chunks outside the quick radius with its own speed-based budget, walking upward from
     * minY while the foreground quick scan walks downward.
     */
    private void background(ServerLevel level, FloodSettings settings, long deadline) {
        int budget = settings.speed;
        int placements = Math.min(4096, Math.max(64, budget / 4));
        int minY = level.m_141937_();
        int total = Math.max(0, Math.min(settings.height, level.m_151558_()) - minY) * 256;
        while (budget > 0 && placements > 0 && !backgroundQueue.isEmpty() && System.nanoTime() < deadline) {
            long key = backgroundQueue.removeFirst();
            LevelChunk chunk = loaded.get(key);
            if (chunk == null || level.m_7726_().m_7131_(
                    chunk.m_7697_().f_45578_, chunk.m_7697_().f_45579_) != chunk || isFinished(chunk, settings)) {
                backgroundQueued.remove(key);
                continue;
            }
            FloodProgress progress = FloodProgress.get(chunk);
            progress.prepareCoverage(chunk, settings);
            CompoundTag marker = progress.tag;
            if (marker.m_128454_("Revision") != settings.revision) {
                marker = new CompoundTag();
                marker.m_128356_("Revision", settings.revision);
            }
            int cursor = marker.m_128451_("BackgroundCursor");
            // In quick mode the foreground Cursor is subtracted, so the two scans stop where they
            // meet instead of covering the same cells.
            int limit = total - (settings.quick ? marker.m_128451_("Cursor") : 0);
            int checked = 0;
            while (cursor < limit && checked < 256 && budget > 0 && placements > 0 && System.nanoTime() < deadline) {
                int y = minY + (cursor >>> 8);
                if ((cursor & 255) == 0 && (y & 15) == 0
                        && (sectionScanned(progress, y, minY)
                        || !chunk.m_183278_(chunk.m_151564_(y)).m_63002_(state -> state.m_60795_()))) {
                    cursor = Math.min(limit, cursor + 4096);
                    markSection(progress, y, minY);
                    checked++; budget--;
                    continue;
                }
                // Within a layer the cells run in reverse, from offset 255 down to 0.
                int offset = 255 - (cursor & 255);
                pos.m_122178_(chunk.m_7697_().m_45604_() + (offset & 15),
                        y, chunk.m_7697_().m_45605_() + (offset >>> 4));
                int index = FloodProgress.index(chunk, pos);
                BlockState original = chunk.m_8055_(pos);
                // The cell is marked scanned whether or not the placement succeeds, so a failed
                // placement is not retried.
                if (!progress.scanned.get(index) && original.m_60795_()
                        && level.m_7731_(pos, settings.fill, 50)) {
                    progress.record(index, settings.fill, original);
                    changed++;
                    placements--;
                }
                progress.scanned.set(index);
                cursor++; checked++; budget--;
            }
            marker.m_128405_("BackgroundCursor", cursor);
            marker.m_128405_("Height", settings.height);
            boolean done = cursor >= limit;
            marker.m_128379_("Done", done);
            progress.tag = marker;
            chunk.m_8092_(true);
            if (done) {
                backgroundQueued.remove(key);
                finished++;
            } else {
                backgroundQueue.addLast(key);
                if (checked == 0) break;
            }
        }
    }

    /**
     * Only quick mode queues cleanup, and only for chunks whose CleanupDone flag is not set.
     */
    private void enqueueCleanup(LevelChunk chunk, FloodSettings settings) {
        if (settings.quick && !FloodProgress.get(chunk).tag.m_128471_("CleanupDone")) {
            long key = chunk.m_7697_().m_45588_();
            if (cleanupQueued.add(key)) cleanupQueue.addLast(key);
        }
    }

    /**
     * Walks a finished chunk from the top layer down and places the fill again wherever a block of
     * the fill's type holds a fluid state that fails the m_76170_ test.
     */
    private void cleanup(ServerLevel level, FloodSettings settings, long deadline, int budget, int placements) {
        int topY = Math.min(settings.height, level.m_151558_());
        int total = Math.max(0, topY - level.m_141937_()) * 256;
        while (budget > 0 && placements > 0 && !cleanupQueue.isEmpty() && System.nanoTime() < deadline) {
            long key = cleanupQueue.removeFirst();
            LevelChunk chunk = loaded.get(key);
            if (chunk == null || level.m_7726_().m_7131_(
                    chunk.m_7697_().f_45578_, chunk.m_7697_().f_45579_) != chunk || !isFinished(chunk, settings)) {
                cleanupQueued.remove(key);
                continue;
            }
            FloodProgress progress = FloodProgress.get(chunk);
            CompoundTag marker = progress.tag;
            int cursor = marker.m_128451_("CleanupCursor");
            boolean fluidFill = settings.fill.m_60713_(Blocks.f_49990_) || settings.fill.m_60713_(Blocks.f_49991_);
            // When the fill is neither of the two Blocks constants, the cursor jumps to the end,
            // so the chunk is marked CleanupDone at once.
            if (!fluidFill) cursor = total;
            int checked = 0;
            while (cursor < total && checked < 256 && budget > 0 && placements > 0 && System.nanoTime() < deadline) {
                int y = topY - 1 - (cursor >>> 8);
                // A whole section is skipped when the m_63002_ check finds no block of the fill's
                // type with a failing fluid state.
                if ((cursor & 255) == 0 && (y & 15) == 15
                        && !chunk.m_183278_(chunk.m_151564_(y)).m_63002_(current ->
                                current.m_60713_(settings.fill.m_60734_()) && !current.m_60819_().m_76170_())) {
                    cursor = Math.min(total, cursor + 4096);
                    checked++; budget--;
                    continue;
                }
                int offset = cursor & 255;
                pos.m_122178_(chunk.m_7697_().m_45604_() + (offset & 15),
                        y, chunk.m_7697_().m_45605_() + (offset >>> 4));
                BlockState state = chunk.m_8055_(pos);
                if (state.m_60713_(settings.fill.m_60734_()) && !state.m_60819_().m_76170_()
                        && level.m_7731_(pos, settings.fill, 50)) {
                    int index = FloodProgress.index(chunk, pos);
                    // Keeps the original state from an existing claim, so a second placement does
                    // not record the fill itself as the original.
                    FloodProgress.Claim previous = progress.claimAt(index);
                    progress.record(index, settings.fill, previous == null ? state : previous.original);
                    changed++;
                    placements--;
                }
                cursor++; checked++; budget--;
            }
            marker.m_128405_("CleanupCursor", cursor);
            boolean done = cursor >= total;
            marker.m_128379_("CleanupDone", done);
            chunk.m_8092_(true);
            if (done) {
                cleanupQueued.remove(key);
            } else {
                cleanupQueue.addLast(key);
                if (checked == 0) break;
            }
        }
    }

    /**
     * Example: y = 37 and minY = -64 give y & ~15 = 32 and start 96 * 256 = 24576. The section is
     * scanned when bits 24576 to 28671 are all set. The mask also rounds negative y down, so -60
     * becomes -64.
     */
    private static boolean sectionScanned(FloodProgress progress, int y, int minY) {
        int start = ((y & ~15) - minY) * 256;
        return progress.scanned.nextClearBit(start) >= start + 4096;
    }

    private static void markSection(FloodProgress progress, int y, int minY) {
        int start = ((y & ~15) - minY) * 256;
        progress.scanned.set(start, start + 4096);
    }

    /**
     * Checks owned cells against their claims, up to 4096 per call and 256 per chunk per pass,
     * resuming from ownershipCursor.
     */
    private void maintain(ServerLevel level, FloodSettings settings, long deadline) {
        int checks = 4096;
        while (checks > 0 && !maintenanceQueue.isEmpty() && System.nanoTime() < deadline) {
            long key = maintenanceQueue.removeFirst();
            LevelChunk chunk = loaded.get(key);
            if (chunk == null || level.m_7726_().m_7131_(
                    chunk.m_7697_().f_45578_, chunk.m_7697_().f_45579_) != chunk) {
                maintenanceQueued.remove(key);
                continue;
            }
            FloodProgress progress = FloodProgress.get(chunk);
            if (progress.ownershipRevision != settings.maintenanceRevision) {
                // A negative value marks a pass in progress for this revision; revision 5 gives
                // -7. If a different value is stored, the cursor restarts at 0.
                long partial = -settings.maintenanceRevision - 2L;
                if (progress.ownershipRevision != partial) progress.ownershipCursor = 0;
                progress.ownershipRevision = partial;
            }
            int index = progress.owned.nextSetBit(progress.ownershipCursor);
            int slice = 0;
            while (index >= 0 && checks > 0 && slice < 256 && System.nanoTime() < deadline) {
                // Index uses the same packing as the scan cursor, with layers counted up from the
                // chunk's m_141937_.
                int y = chunk.m_141937_() + (index >>> 8);
                pos.m_122178_(chunk.m_7697_().m_45604_() + (index & 15), y,
                        chunk.m_7697_().m_45605_() + ((index & 255) >>> 4));
                FloodProgress.Claim claim = progress.claimAt(index);
                BlockState current = chunk.m_8055_(pos);
                // A claim only counts while the cell still matches it; otherwise the record is
                // forgotten and the block is left as it is.
                if (claim != null && claim.matches(current)) {
                    // Cells at or above the current height get their original state back.
                    if (y >= settings.height) {
                        if (level.m_7731_(pos, claim.original, 50)) { progress.forget(index); changed++; }
                    } else if (!settings.layers && claim.placed != settings.fill) {
                        if (level.m_7731_(pos, settings.fill, 50)) { progress.record(index, settings.fill, claim.original); changed++; }
                    }
                } else {
                    progress.forget(index);
                }
                // The cursor moves past each index before the next lookup, so a forgotten index
                // cannot be visited twice.
                progress.ownershipCursor = index + 1;
                index = progress.owned.nextSetBit(progress.ownershipCursor);
                checks--;
                slice++;
            }
            chunk.m_8092_(true);
            // When no owned bit is left, the pass is stored as complete for this revision and
            // claims with no positions are removed.
            if (index < 0) {
                progress.ownershipRevision = settings.maintenanceRevision;
                progress.ownershipCursor = 0;
                progress.claims.removeIf(candidate -> candidate.positions.isEmpty());
                maintenanceQueued.remove(key);
            } else {
                maintenanceQueue.addLast(key);
            }
        }
    }

    /**
     * Sorts the main queue by how many layers each chunk has completed, fewest first, with a stale
     * revision counting as 0. Ties go to the chunk whose center is nearest a player by squared
     * distance. Keys with no loaded chunk sort last.
     */
    private void prioritizeSurface(ServerLevel level, FloodSettings settings) {
        ArrayList<Long> entries = new ArrayList<>(queue);
        entries.sort(Comparator.comparingInt((Long key) -> {
            LevelChunk chunk = loaded.get(key);
            if (chunk == null) return Integer.MAX_VALUE;
            CompoundTag marker = FloodProgress.get(chunk).tag;
            return marker.m_128454_("Revision") == settings.revision ? marker.m_128451_("Cursor") >>> 8 : 0;
        }).thenComparingDouble((Long key) -> {
            LevelChunk chunk = loaded.get(key);
            if (chunk == null) return Double.MAX_VALUE;
            double x = chunk.m_7697_().m_45604_() + 8;
            double z = chunk.m_7697_().m_45605_() + 8;
            double distance = Double.MAX_VALUE;
            for (ServerPlayer player : level.m_6907_()) {
                double dx = player.m_20185_() - x;
                double dz = player.m_20189_() - z;
                distance = Math.min(distance, dx * dx + dz * dz);
            }
            return distance;
        }));
        queue.clear();
        queue.addAll(entries);
    }
}

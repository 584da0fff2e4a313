/*
 * Rewrites the biomes of filled chunk columns to biomes picked by fill depth and climate, and
 * records each rewritten 4x4x4 cell so its original can be restored later. enqueue puts chunks on
 * a shared queue, with those inside the quick radius at the front. tick pops up to eight entries
 * per call before a deadline and runs updateColumn on each chunk's next of 16 quart columns. It
 * requeues the chunk at the front until all 16 are done, then resends the chunk if any cell was
 * written. Per-chunk state lives in Progress inside the chunk's FloodProgress, and queue and
 * queued are kept in step so a key is queued at most once.
 */
package local.liveflood;

import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.LevelChunkSection;
import net.minecraft.world.level.chunk.PalettedContainer;

final class FloodBiomes {
    record Change(ResourceLocation original, ResourceLocation placed) {}

    /**
     * Per-chunk biome pass state: the settings revision and biome generation it was built for, the
     * next column in 0..16, whether the pass finished, whether a resend is pending, and a map from
     * cellIndex to original and placed biome ids.
     */
    static final class Progress {
        long revision = -1L;
        long generation = -1L;
        int column;
        boolean done;
        boolean sync;
        final Map<Integer, Change> changes = new HashMap<>();

        CompoundTag save() {
            CompoundTag tag = new CompoundTag();
            tag.m_128356_("Revision", revision);
            tag.m_128356_("Generation", generation);
            tag.m_128405_("Column", column);
            tag.m_128379_("Done", done);
            tag.m_128379_("Sync", sync);
            ListTag list = new ListTag();
            changes.forEach((cell, change) -> {
                CompoundTag entry = new CompoundTag();
                entry.m_128405_("Cell", cell);
                entry.m_128359_("Original", change.original.toString());
                entry.m_128359_("Placed", change.placed.toString());
                list.add(entry);
            });
            tag.m_128365_("Changes", list);
            return tag;
        }

        void load(CompoundTag tag) {
            // Missing keys load as -1, which never equals a live revision, so enqueue restarts the
            // pass.
            revision = tag.m_128441_("Revision") ? tag.m_128454_("Revision") : -1L;
            generation = tag.m_128441_("Generation") ? tag.m_128454_("Generation") : -1L;
            // Clamped to 0..16 so a bad saved value cannot skip past or overshoot the 16 columns.
            column = Math.max(0, Math.min(16, tag.m_128451_("Column")));
            done = tag.m_128471_("Done");
            sync = tag.m_128471_("Sync");
            changes.clear();
            // Only compound entries (tag type 10) are read; an entry whose original or placed id
            // comes back null is dropped.
            for (Tag element : tag.m_128437_("Changes", 10)) {
                CompoundTag entry = (CompoundTag) element;
                ResourceLocation original = ResourceLocation.m_135820_(entry.m_128461_("Original"));
                ResourceLocation placed = ResourceLocation.m_135820_(entry.m_128461_("Placed"));
                if (original != null && placed != null) changes.put(entry.m_128451_("Cell"), new Change(original, placed));
            }
        }
    }

    final ArrayDeque<Long> queue = new ArrayDeque<>();
    final Set<Long> queued = new HashSet<>();
    /**
     * Running count of biome cells actually written by updateColumn.
     */
    long changed;

    void clear() {
        queue.clear();
        queued.clear();
    }

    /**
     * Resets the pass and marks the chunk unsaved when its progress was made for another revision
     * or biome generation. If biome rewriting is off or the fill is not Blocks.f_49990_ and
     * nothing needs restoring, the chunk is marked done without queueing. If recorded changes
     * remain, it is still queued so updateColumn can put the originals back.
     */
    void enqueue(LevelChunk chunk, FloodSettings settings) {
        if (settings.revision == 0L) return;
        Progress progress = FloodProgress.get(chunk).biomes;
        if (progress.revision != settings.revision || progress.generation != settings.biomeGeneration) {
            progress.revision = settings.revision;
            progress.generation = settings.biomeGeneration;
            progress.column = 0;
            progress.done = false;
            chunk.m_8092_(true);
        }
        if ((!settings.biomes || !settings.fill.m_60713_(Blocks.f_49990_)) && progress.changes.isEmpty()) {
            progress.done = true;
            progress.column = 16;
            return;
        }
        long key = chunk.m_7697_().m_45588_();
        // queued.add returns false for a key already present, so a chunk is never queued twice.
        if (!progress.done && queued.add(key)) {
            if (chunk.m_62953_() instanceof ServerLevel level && FloodWorker.withinQuickRadius(level, chunk, settings.quickRadius))
                queue.addFirst(key);
            else queue.addLast(key);
        }
    }

    /**
     * Forces a fresh 16-column pass even when the revisions match, then queues through enqueue.
     */
    void invalidate(LevelChunk chunk, FloodSettings settings) {
        Progress progress = FloodProgress.get(chunk).biomes;
        progress.done = false;
        progress.column = 0;
        enqueue(chunk, settings);
    }

    void tick(ServerLevel level, FloodSettings settings, Map<Long, LevelChunk> loaded, long deadline) {
        int columns = 8;
        // Each loop turn uses one of eight slots, whether it updates a column or discards a stale
        // entry.
        while (columns-- > 0 && !queue.isEmpty() && System.nanoTime() < deadline) {
            long key = queue.removeFirst();
            LevelChunk chunk = loaded.get(key);
            // An entry is dropped from both sets if its chunk is missing from loaded or is not the
            // chunk the chunk source returns for its coordinates, so it must be enqueued again
            // later.
            if (chunk == null || level.m_7726_().m_7131_(
                    chunk.m_7697_().f_45578_, chunk.m_7697_().f_45579_) != chunk) {
                queued.remove(key);
                continue;
            }
            Progress progress = FloodProgress.get(chunk).biomes;
            if (progress.column < 16) {
                updateColumn(level, chunk, settings, progress.column++);
                chunk.m_8092_(true);
            }
            // Putting an unfinished chunk back at the front means its columns are finished before
            // the next queued chunk starts.
            if (progress.column < 16) {
                queue.addFirst(key);
                continue;
            }
            progress.done = true;
            queued.remove(key);
            // The chunk is passed to f_8325_.m_274524_ once, after its last column, and only when
            // some cell was rewritten during the pass.
            if (progress.sync) {
                level.m_7726_().f_8325_.m_274524_(List.of(chunk));
                progress.sync = false;
            }
        }
    }

    /**
     * Handles one quart column: qx = column & 3 and qz = column >>> 2, sampled at offset +2 inside
     * the cell, so column 6 gives qx 2, qz 1 and local x 10, z 6. It measures fill depth from the
     * surface down and picks one target biome with choose. It then visits every quart layer of the
     * chunk, writing the target inside the fill and restoring recorded originals elsewhere.
     */
    private void updateColumn(ServerLevel level, LevelChunk chunk, FloodSettings settings, int column) {
        FloodProgress flood = FloodProgress.get(chunk);
        flood.prepareCoverage(chunk, settings);
        Progress progress = flood.biomes;
        Registry<Biome> registry = level.m_9598_().m_175515_(Registries.f_256952_);
        int qx = column & 3, qz = column >>> 2;
        int x = chunk.m_7697_().m_45604_() + qx * 4 + 2;
        int z = chunk.m_7697_().m_45605_() + qz * 4 + 2;
        // surface is one below min(height, level top); bottom starts one above it, so depth stays
        // 0 unless the walk finds at least one fill block.
        int surface = Math.min(settings.height, level.m_151558_()) - 1;
        int bottom = surface + 1;
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos(x, surface, z);
        // Also requires the surface to be at or above the level bottom, the dimension flag
        // f_63857_ to be false, and the surface block to be set in the scanned bitset.
        boolean eligible = settings.biomes && settings.fill.m_60713_(Blocks.f_49990_) && surface >= level.m_141937_()
                && !level.m_6042_().f_63857_() && flood.scanned.get(FloodProgress.index(chunk, pos));
        if (eligible) {
            // Walk down through the water column at the cell's centre to find its depth
            while (bottom > level.m_141937_()
                    && chunk.m_8055_(pos.m_142448_(bottom - 1)).m_60713_(Blocks.f_49990_)) bottom--;
        }
        // Surface 62 and bottom 55 give depth 8; an ineligible column has depth 0, selects nothing
        // and only restores.
        int depth = surface - bottom + 1;
        ResourceKey<Biome> selected = null;
        if (depth > 0) {
            int qy = surface >> 2;
            Holder<Biome> current = chunk.m_183278_(chunk.m_151564_(surface)).m_204433_(qx, qy & 3, qz);
            Change previous = progress.changes.get(cellIndex(chunk, qx, qy, qz));
            // When the surface cell was already replaced, climate comes from the recorded
            // original, so a rerun chooses from the pre-flood biome rather than the one it placed.
            Biome climate = previous == null ? current.m_203334_() : registry.m_7745_(previous.original);
            if (climate != null) selected = choose(depth, climate.m_47554_(),
                    previous == null ? registry.m_7981_(current.m_203334_()) : previous.original);
        }
        for (int qy = chunk.m_141937_() >> 2; qy < chunk.m_151558_() >> 2; qy++) {
            int cell = cellIndex(chunk, qx, qy, qz);
            Change previous = progress.changes.get(cell);
            LevelChunkSection section = chunk.m_183278_(chunk.m_151564_(qy << 2));
            Holder<Biome> current = section.m_204433_(qx, qy & 3, qz);
            ResourceLocation currentId = registry.m_7981_(current.m_203334_());
            // Something else changed this cell since it was flooded; stop tracking it
            if (previous != null && !previous.placed.equals(currentId)) {
                progress.changes.remove(cell);
                continue;
            }
            // A layer is wet from bottom >> 2 to (surface + 1) >> 2 inclusive; bottom 55 and
            // surface 62 give layers 13 to 15.
            boolean wet = selected != null && qy >= bottom >> 2 && qy <= (surface + 1) >> 2;
            // Dry layers with a record get their original back; dry layers without one are left
            // untouched.
            ResourceLocation target = wet ? selected.m_135782_() : previous == null ? null : previous.original;
            if (target == null) continue;
            ResourceLocation original = previous == null ? currentId : previous.original;
            Optional<Holder.Reference<Biome>> holder = registry.m_203636_(
                    ResourceKey.m_135785_(Registries.f_256952_, target));
            // A target id not in the registry leaves both the cell and its record as they are.
            if (holder.isEmpty()) continue;
            if (!target.equals(currentId)) {
                ((PalettedContainer<Holder<Biome>>) section.m_187996_())
                        .m_156470_(qx, qy & 3, qz, holder.get());
                progress.sync = true;
                changed++;
            }
            // Reaching the original drops the record; otherwise the first original is kept, so
            // repeated passes never record a placed biome as the original.
            if (target.equals(original)) progress.changes.remove(cell);
            else progress.changes.put(cell, new Change(original, target));
        }
    }

    // Index of a 4x4x4 biome cell within the chunk, 16 cells per quart layer
    static int cellIndex(LevelChunk chunk, int qx, int qy, int qz) {
        // With a chunk bottom of -64, layer -16 is row 0, so qy 15, qz 1, qx 2 gives 31 * 16 + 4 +
        // 2 = 502.
        return (qy - (chunk.m_141937_() >> 2)) * 16 + qz * 4 + qx;
    }

    /**
     * Depth 5 or less keeps the original if it is Biomes.f_48207_ or Biomes.f_220595_, and
     * otherwise splits at temperature 0.15. Deeper fills count as deep from 30, with bands at
     * 0.15, 0.5, 0.95 and 1.5, and a deep fill at 1.5 or above falls into the 0.95 band. Depth 12
     * at 0.8 gives Biomes.f_48174_, and depth 40 at 2.0 gives Biomes.f_48170_.
     */
    static ResourceKey<Biome> choose(int depth, float temperature, ResourceLocation original) {
        if (depth <= 5) {
            if (Biomes.f_48207_.m_135782_().equals(original)) return Biomes.f_48207_;
            if (Biomes.f_220595_.m_135782_().equals(original)) return Biomes.f_220595_;
            return temperature < 0.15F ? Biomes.f_48212_ : Biomes.f_48208_;
        }
        boolean deep = depth >= 30;
        if (temperature < 0.15F) return deep ? Biomes.f_48172_ : Biomes.f_48211_;
        if (temperature < 0.5F) return deep ? Biomes.f_48171_ : Biomes.f_48168_;
        if (temperature >= 1.5F && !deep) return Biomes.f_48166_;
        if (temperature >= 0.95F) return deep ? Biomes.f_48170_ : Biomes.f_48167_;
        return deep ? Biomes.f_48225_ : Biomes.f_48174_;
    }
}

/*
 * Per-chunk Forge capability that holds flood state: a bitset of block indices already scanned,
 * ownership claims grouping block indices by placed and original state, an ownership revision and
 * cursor, the FloodBiomes.Progress, and a raw tag with the other saved keys. Callers fetch it with
 * get, turn positions into indices with index, and update ownership with record, forget and
 * forgetPlayerEdit. prepareCoverage must run before scanned is read. serializeNBT writes the raw
 * tag plus the live fields, and deserializeNBT loads them back and strips the copied keys from the
 * raw tag.
 */
package local.liveflood;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.nbt.Tag;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.capabilities.CapabilityManager;
import net.minecraftforge.common.capabilities.CapabilityToken;
import net.minecraftforge.common.capabilities.ICapabilitySerializable;
import net.minecraftforge.common.util.LazyOptional;

public final class FloodProgress implements ICapabilitySerializable<CompoundTag> {
    static final Capability<FloodProgress> CAPABILITY = CapabilityManager.get(new CapabilityToken<>() {});
    private final LazyOptional<FloodProgress> optional = LazyOptional.of(() -> this);
    /**
     * Raw saved keys read here and elsewhere, such as Height, Done, Cursor, BackgroundCursor and
     * the cleanup keys.
     */
    CompoundTag tag = new CompoundTag();
    final BitSet scanned = new BitSet();
    /**
     * Kept as the union of all claims' positions so claimAt can reject an unowned index without
     * looping over claims.
     */
    final BitSet owned = new BitSet();
    final List<Claim> claims = new ArrayList<>();
    boolean coverageLoaded;
    long scanGeneration;
    long ownershipRevision = -1L;
    int ownershipCursor;
    final FloodBiomes.Progress biomes = new FloodBiomes.Progress();

    static final class Claim {
        final BlockState placed;
        final BlockState original;
        final BitSet positions = new BitSet();

        Claim(BlockState placed, BlockState original) {
            this.placed = placed;
            this.original = original;
        }

        /**
         * Identity with the placed state always matches; when the placed state's fluid fails
         * m_76178_, any state of the same block matches too.
         */
        boolean matches(BlockState current) {
            return current == placed || !placed.m_60819_().m_76178_()
                    && current.m_60734_() == placed.m_60734_();
        }
    }

    // Flat block index within the chunk: 256 per layer, then z, then x
    static int index(LevelChunk chunk, BlockPos pos) {
        // With a chunk bottom of -64, y 10, z 5, x 3 gives 74 * 256 + 83 = 19027.
        return (pos.m_123342_() - chunk.m_141937_()) * 256
                + (pos.m_123343_() & 15) * 16 + (pos.m_123341_() & 15);
    }

    /**
     * Rebuilds scanned once from the saved cursors, clears it when the rescan generation changes,
     * and trims it above a lowered flood height.
     */
    void prepareCoverage(LevelChunk chunk, FloodSettings settings) {
        if (!coverageLoaded) {
            // total counts blocks from the chunk bottom to min(saved Height, chunk top); a bottom
            // of -64 and Height 64 give 128 * 256 = 32768.
            int total = Math.max(0, Math.min(tag.m_128451_("Height"),
                    chunk.m_151558_()) - chunk.m_141937_()) * 256;
            if (tag.m_128471_("Done")) scanned.set(0, total);
            else {
                scanned.set(0, Math.min(total, tag.m_128451_("BackgroundCursor")));
                // The downward cursor counts layers from the top
                int down = Math.min(total, tag.m_128451_("Cursor"));
                // Every 256 cursor steps cover one layer counting down from the top, so cursor 300
                // marks index total - 512 + 44.
                for (int cursor = 0; cursor < down; cursor++)
                    scanned.set(total - 256 - (cursor / 256) * 256 + (cursor & 255));
            }
            coverageLoaded = true;
        }
        if (scanGeneration != settings.rescanGeneration) {
            scanned.clear();
            scanGeneration = settings.rescanGeneration;
        }
        // With saved Height 64, new height 60 and bottom -64, every index from 124 * 256 = 31744
        // up is cleared.
        if (tag.m_128441_("Height") && settings.height < tag.m_128451_("Height")) {
            int boundary = Math.max(0, settings.height - chunk.m_141937_()) * 256;
            if (boundary < scanned.length()) scanned.clear(boundary, scanned.length());
        }
    }

    /**
     * Returns the first claim holding the index; record forgets an index before claiming it, so at
     * most one claim holds it.
     */
    Claim claimAt(int index) {
        if (!owned.get(index)) return null;
        for (Claim claim : claims) if (claim.positions.get(index)) return claim;
        return null;
    }

    void forget(int index) {
        owned.clear(index);
        for (Claim claim : claims) claim.positions.clear(index);
    }

    /**
     * Claims are matched by reference equality on both states, so each placed and original pair
     * shares one Claim; a claim left empty stays in the list but is not saved.
     */
    void record(int index, BlockState placed, BlockState original) {
        forget(index);
        Claim matching = null;
        for (Claim claim : claims) if (claim.placed == placed && claim.original == original) {
            matching = claim;
            break;
        }
        if (matching == null) claims.add(matching = new Claim(placed, original));
        matching.positions.set(index);
        owned.set(index);
    }

    /**
     * Drops ownership of a block a player edited, and marks the chunk unsaved only when the block
     * was owned.
     */
    void forgetPlayerEdit(LevelChunk chunk, BlockPos pos) {
        int index = index(chunk, pos);
        if (owned.get(index)) {
            forget(index);
            chunk.m_8092_(true);
        }
    }

    /**
     * Throws instead of returning null when the chunk lacks this capability.
     */
    static FloodProgress get(LevelChunk chunk) {
        return chunk.getCapability(CAPABILITY).orElseThrow(
                () -> new IllegalStateException("Missing Live Flood chunk progress"));
    }

    @Override
    public <T> LazyOptional<T> getCapability(Capability<T> capability, Direction side) {
        return capability == CAPABILITY ? optional.cast() : LazyOptional.empty();
    }

    @Override
    public CompoundTag serializeNBT() {
        CompoundTag saved = tag.m_6426_();
        saved.m_128379_("CoverageLoaded", coverageLoaded);
        saved.m_128388_("Scanned", scanned.toLongArray());
        saved.m_128356_("ScanGeneration", scanGeneration);
        saved.m_128356_("OwnershipRevision", ownershipRevision);
        saved.m_128405_("OwnershipCursor", ownershipCursor);
        ListTag list = new ListTag();
        // Claims with no positions left are skipped.
        for (Claim claim : claims) if (!claim.positions.isEmpty()) {
            CompoundTag entry = new CompoundTag();
            entry.m_128365_("Placed", NbtUtils.m_129202_(claim.placed));
            entry.m_128365_("Original", NbtUtils.m_129202_(claim.original));
            entry.m_128388_("Positions", claim.positions.toLongArray());
            list.add(entry);
        }
        saved.m_128365_("OwnedBlocks", list);
        saved.m_128365_("BiomeProgress", biomes.save());
        return saved;
    }

    @Override
    public void deserializeNBT(CompoundTag nbt) {
        tag = nbt.m_6426_();
        scanned.clear();
        scanned.or(BitSet.valueOf(nbt.m_128467_("Scanned")));
        coverageLoaded = nbt.m_128471_("CoverageLoaded");
        scanGeneration = nbt.m_128454_("ScanGeneration");
        // A missing key loads as -1, the same value used elsewhere to mark ownership stale.
        ownershipRevision = nbt.m_128441_("OwnershipRevision") ? nbt.m_128454_("OwnershipRevision") : -1L;
        ownershipCursor = nbt.m_128451_("OwnershipCursor");
        biomes.load(nbt.m_128469_("BiomeProgress"));
        claims.clear();
        owned.clear();
        for (Tag element : nbt.m_128437_("OwnedBlocks", 10)) {
            CompoundTag entry = (CompoundTag) element;
            BlockState placed = NbtUtils.m_247651_(
                    BuiltInRegistries.f_256975_.m_255303_(), entry.m_128469_("Placed"));
            BlockState original = NbtUtils.m_247651_(
                    BuiltInRegistries.f_256975_.m_255303_(), entry.m_128469_("Original"));
            if (placed.m_60795_()) continue;
            Claim claim = new Claim(placed, original);
            claim.positions.or(BitSet.valueOf(entry.m_128467_("Positions")));
            claims.add(claim);
            owned.or(claim.positions);
        }
        // These keys now live in scanned, claims and biomes, and serializeNBT writes them fresh
        // from those fields.
        tag.m_128473_("Scanned");
        tag.m_128473_("OwnedBlocks");
        tag.m_128473_("BiomeProgress");
    }

    /**
     * Invalidates the LazyOptional returned by getCapability.
     */
    void invalidate() {
        optional.invalidate();
    }
}

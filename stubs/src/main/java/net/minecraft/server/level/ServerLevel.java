// Stand-in for Minecraft's ServerLevel: one dimension of the server, its chunks, data and day time.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.storage.DimensionDataStorage;

public class ServerLevel extends Level implements ServerLevelAccessor {
    private final MinecraftServer server;
    private final ResourceKey<Level> dimension;
    private final DimensionType type;
    private final int minY, maxY;
    final Consumer<LevelChunk> generator;
    private final ServerChunkCache chunkSource;
    private final DimensionDataStorage dataStorage;
    private final List<ServerPlayer> players = new ArrayList<>();
    private long dayTime;

    /** A level from minY up to maxY (exclusive); new chunks are filled by the generator. Joins the server. */
    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension, DimensionType type, int minY, int maxY,
                       Consumer<LevelChunk> generator) {
        this.server = server;
        this.dimension = dimension;
        this.type = type;
        this.minY = minY;
        this.maxY = maxY;
        this.generator = generator;
        String name = dimension.m_135782_().toString();
        chunkSource = new ServerChunkCache(this, server.save.chunks.computeIfAbsent(name, key -> new HashMap<>()));
        dataStorage = new DimensionDataStorage(server.save.data.computeIfAbsent(name, key -> new HashMap<>()));
        server.addLevel(this);
    }

    /** getChunkSource */
    public ServerChunkCache m_7726_() {
        return chunkSource;
    }

    /** getServer */
    public MinecraftServer m_7654_() {
        return server;
    }

    /** players */
    public List<ServerPlayer> m_6907_() {
        return players;
    }

    /** getDataStorage */
    public DimensionDataStorage m_8895_() {
        return dataStorage;
    }

    /** registryAccess */
    public RegistryAccess m_9598_() {
        return server.registryAccess;
    }

    /** getMinBuildHeight */
    public int m_141937_() {
        return minY;
    }

    /** getMaxBuildHeight, exclusive */
    public int m_151558_() {
        return maxY;
    }

    /** dimension */
    public ResourceKey<Level> m_46472_() {
        return dimension;
    }

    /** getDayTime */
    public long m_46468_() {
        return dayTime;
    }

    public void setDayTime(long dayTime) {
        this.dayTime = dayTime;
    }

    /** getGameRules */
    public GameRules m_46469_() {
        return server.gameRules;
    }

    /** dimensionType */
    public DimensionType m_6042_() {
        return type;
    }

    /** isOutsideBuildHeight */
    public boolean m_151570_(BlockPos pos) {
        return pos.m_123342_() < minY || pos.m_123342_() >= maxY;
    }

    private LevelChunk chunkAt(BlockPos pos) {
        return m_151570_(pos) ? null : chunkSource.m_7131_(pos.m_123341_() >> 4, pos.m_123343_() >> 4);
    }

    /** getBlockState: air outside the build height or in an unloaded chunk */
    @Override
    public BlockState m_8055_(BlockPos pos) {
        LevelChunk chunk = chunkAt(pos);
        return chunk == null ? Blocks.AIR.m_49966_() : chunk.m_8055_(pos);
    }

    /** setBlock: true only when the block changed in a loaded chunk within the build height */
    @Override
    public boolean m_7731_(BlockPos pos, BlockState state, int flags) {
        LevelChunk chunk = chunkAt(pos);
        return chunk != null && chunk.setBlockState(pos, state);
    }

    /** getFluidState */
    public FluidState m_6425_(BlockPos pos) {
        return m_8055_(pos).m_60819_();
    }

    /** getBiome: the biome cell holding the position */
    public Holder<Biome> m_204166_(BlockPos pos) {
        LevelChunk chunk = chunkAt(pos);
        return chunk.m_183278_(chunk.m_151564_(pos.m_123342_()))
                .m_204433_((pos.m_123341_() & 15) >> 2, (pos.m_123342_() & 15) >> 2, (pos.m_123343_() & 15) >> 2);
    }

    /** getLevel */
    @Override
    public ServerLevel m_6018_() {
        return this;
    }

    /** Writes dirty saved data and unsaved chunks into the world save. */
    public void save() {
        dataStorage.save();
        chunkSource.saveAll();
    }
}

// Stand-in for Minecraft's LevelChunk: a loaded chunk of a server level, with Forge capabilities.
package net.minecraft.world.level.chunk;

import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.capabilities.ICapabilityProvider;
import net.minecraftforge.common.capabilities.ICapabilitySerializable;
import net.minecraftforge.common.util.LazyOptional;
import net.minecraftforge.event.AttachCapabilitiesEvent;

public class LevelChunk extends ChunkAccess implements ICapabilityProvider {
    private final ServerLevel level;
    private final AttachCapabilitiesEvent<LevelChunk> capabilities;

    /** Builds the chunk and gathers its capabilities through AttachCapabilitiesEvent. */
    public LevelChunk(ServerLevel level, ChunkPos pos, LevelChunkSection[] sections) {
        super(pos, level.m_141937_(), level.m_151558_(), sections);
        this.level = level;
        capabilities = new AttachCapabilitiesEvent<>(LevelChunk.class);
        MinecraftForge.EVENT_BUS.post(capabilities);
    }

    /** getLevel */
    public Level m_62953_() {
        return level;
    }

    /** Sets a block; false when it already held that state. */
    public boolean setBlockState(BlockPos pos, BlockState state) {
        // Minecraft's setBlockState takes a moving flag and returns the replaced state, or null
        // when nothing changed; here a boolean comes back, and block entities, heightmaps and
        // lighting are not updated.
        BlockState old = m_183278_(m_151564_(pos.m_123342_()))
                .setBlockState(pos.m_123341_() & 15, pos.m_123342_() & 15, pos.m_123343_() & 15, state);
        if (old == state) return false;
        m_8092_(true);
        return true;
    }

    @Override
    public <T> LazyOptional<T> getCapability(Capability<T> capability, Direction side) {
        for (ICapabilityProvider provider : capabilities.getCapabilities().values()) {
            LazyOptional<T> result = provider.getCapability(capability, side);
            if (result.isPresent()) return result;
        }
        return LazyOptional.empty();
    }

    public CompoundTag saveCapabilities() {
        CompoundTag tag = new CompoundTag();
        for (Map.Entry<ResourceLocation, ICapabilityProvider> entry : capabilities.getCapabilities().entrySet()) {
            if (entry.getValue() instanceof ICapabilitySerializable<?> serializable) tag.m_128365_(entry.getKey().toString(), serializable.serializeNBT());
        }
        return tag;
    }

    @SuppressWarnings("unchecked")
    public void loadCapabilities(CompoundTag tag) {
        capabilities.getCapabilities().forEach((id, provider) -> {
            if (provider instanceof ICapabilitySerializable<?> serializable && tag.m_128441_(id.toString()))
                ((ICapabilitySerializable<CompoundTag>) serializable).deserializeNBT(tag.m_128469_(id.toString()));
        });
    }

    public void invalidateCapabilities() {
        capabilities.getListeners().forEach(Runnable::run);
    }
}

/*
 * Decides, during a Forge spawn placement check, whether to force-allow a natural spawn of one of
 * six listed entity types that the default check rejected. The position must sit in the top 13
 * blocks below the flood height, with Blocks.f_49990_ at it and above it and a FluidTags.f_13131_
 * fluid below. Its biome cell must also be recorded as changed in the chunk's FloodBiomes
 * progress. The spawn is allowed only if the biome now there lists the type among its spawners.
 */
package local.liveflood;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraftforge.event.entity.living.MobSpawnEvent;
import net.minecraftforge.eventbus.api.Event;

final class FloodAquatics {
    private FloodAquatics() {}

    static void placement(MobSpawnEvent.SpawnPlacementCheck event) {
        // Acts only when the default result is false, no handler has set a result yet, and the
        // spawn type is NATURAL.
        if (event.getDefaultResult() || event.getResult() != Event.Result.DEFAULT
                || event.getSpawnType() != MobSpawnType.NATURAL) return;
        EntityType<?> type = event.getEntityType();
        if (type != EntityType.f_20556_ && type != EntityType.f_20519_ && type != EntityType.f_20516_
                && type != EntityType.f_20489_ && type != EntityType.f_20480_ && type != EntityType.f_20559_) return;
        ServerLevel level = event.getLevel().m_6018_();
        FloodSettings settings = FloodSettings.get(level);
        if (!settings.biomes || !settings.fill.m_60713_(Blocks.f_49990_) || settings.revision == 0L) return;
        BlockPos pos = event.getPos();
        // With height 64, y must be in 51..63, so y 50 or y 64 ends the check.
        if (pos.m_123342_() < settings.height - 13 || pos.m_123342_() >= settings.height
                || !level.m_8055_(pos).m_60713_(Blocks.f_49990_) || !level.m_8055_(pos.m_7494_()).m_60713_(Blocks.f_49990_)
                || !level.m_6425_(pos.m_7495_()).m_205070_(FluidTags.f_13131_)) return;
        LevelChunk chunk = level.m_7726_().m_7131_(pos.m_123341_() >> 4, pos.m_123343_() >> 4);
        if (chunk == null) return;
        // Local x and z are masked to 0..15 and divided by 4, and y is divided by 4, giving the
        // quart coordinates cellIndex expects; x 37 gives (37 & 15) >> 2 = 1.
        int biomeCell = FloodBiomes.cellIndex(chunk, (pos.m_123341_() & 15) >> 2, pos.m_123342_() >> 2, (pos.m_123343_() & 15) >> 2);
        // Only cells whose biome was replaced by the flood get extra aquatic spawns
        if (!FloodProgress.get(chunk).biomes.changes.containsKey(biomeCell)) return;
        Biome biome = level.m_204166_(pos).m_203334_();
        if (biome.m_47518_().m_151798_(type.m_20674_()).m_146338_().stream().anyMatch(spawner -> spawner.f_48404_ == type))
            event.setResult(Event.Result.ALLOW);
    }
}

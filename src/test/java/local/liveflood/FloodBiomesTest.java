/*
 * Checks how a flood rewrites biomes. After /flood 72 settles, the top cell of each flooded column
 * takes one of four biomes, chosen by water depth and by side: the snowy half lies at negative X.
 * A cell that was pre-set to a swamp keeps it, and /flood biomes off brings back the original
 * biomes. The tests also check that a lava flood and the nether keep their biomes. They check that
 * the Forge spawn-placement check lets some entity types spawn in deep flooded cells.
 */
package local.liveflood;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.Main;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.chunk.LevelChunkSection;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.MobSpawnEvent;
import net.minecraftforge.eventbus.api.Event;
import org.junit.jupiter.api.Test;

class FloodBiomesTest extends FloodServerTest {
    boolean swamp;

    /**
     * Returns the id under which the level's biome registry holds the biome at that block, so that
     * asserts can compare it against ResourceKey locations.
     */
    ResourceLocation biome(ServerLevel level, int x, int y, int z) {
        return level.m_9598_().m_175515_(Registries.f_256952_).m_7981_(level.m_204166_(new BlockPos(x, y, z)).m_203334_());
    }

    /** The surface cell of every flooded column at the cell centres, X and Z -30..46. */
    void assertSurfaceBiomes(boolean flooded) {
        // The bound x < 48 stops at 46, the last cell centre inside the loaded area, which ends at
        // 47.
        for (int x = -30; x < 48; x += 4) {
            for (int z = -30; z < 48; z += 4) {
                // Depth is the water height 72 minus the ground height that Main reports for the
                // column. For example, ground 67 gives depth 5, the deepest that still counts as
                // shallow below.
                int depth = 72 - Main.groundHeight(x, z, 64);
                // The cell at X 6, Z 2 wins while swamp is set. An unflooded check wants the plain
                // biomes. A flooded check splits on depth 5 and on X below 0; for example, X -2 at
                // depth 9 expects Biomes.f_48211_.
                ResourceKey<Biome> expected = swamp && x == 6 && z == 2 ? Biomes.f_48207_
                        : !flooded ? (x < 0 ? Biomes.SNOWY_PLAINS : Biomes.PLAINS)
                        : depth <= 5 ? (x < 0 ? Biomes.f_48212_ : Biomes.f_48208_) : (x < 0 ? Biomes.f_48211_ : Biomes.f_48174_);
                assertEquals(expected.m_135782_(), biome(overworld, x, 71, z), x + " " + z);
            }
        }
    }

    @Test
    void floodedCellsBecomeRiversAndOceansByDepthAndTemperatureUntilBiomesGoOff() {
        // A shallow swamp column keeps its biome.
        swamp = true;
        // Indices 1 and 0 are quarter cells: blocks 4..7 and 0..3 of chunk 0,0, the cell that
        // contains X 6, Z 2. The y values 0..3 cover every cell height of each section.
        for (LevelChunkSection section : overworld.m_7726_().m_7131_(0, 0).sections) {
            for (int y = 0; y < 4; y++) section.m_187996_().m_156470_(1, y, 0, overworld.m_9598_().m_175515_(Registries.f_256952_).m_203636_(Biomes.f_48207_).orElseThrow());
        }
        player("/flood 72");
        tickUntilIdle();
        assertSurfaceBiomes(true);
        // Changed biomes are recorded for resending. Chunk -2,2 (X -32..-17, Z 32..47) holds
        // flooded cells, so it must appear in the resent set.
        assertTrue(overworld.m_7726_().f_8325_.resent.contains(overworld.m_7726_().m_7131_(-2, 2)));
        // Turning biomes off returns 1, and once ticked puts every checked cell back to its
        // unflooded biome.
        assertEquals(1, player("/flood biomes off"));
        tickUntilIdle();
        assertSurfaceBiomes(false);
    }

    @Test
    void biomesStayInUltraWarmDimensionsAndForOtherMaterials() {
        console(nether, "flood 40");
        player("/flood material minecraft:lava");
        player("/flood 72");
        tickUntilIdle();
        assertEquals(Biomes.NETHER_WASTES.m_135782_(), biome(nether, 8, 39, 8));
        assertSurfaceBiomes(false);
        // No chunk in either level was queued for resending, because no biome changed.
        assertTrue(nether.m_7726_().f_8325_.resent.isEmpty() && overworld.m_7726_().f_8325_.resent.isEmpty());
    }

    /**
     * Posts a Forge spawn-placement check at X 20, Z 20 and the given Y, and returns whatever
     * result the listeners set. DEFAULT leaves the default decision standing.
     */
    Event.Result spawnCheck(EntityType<?> type, MobSpawnType spawnType, int y, boolean defaultResult) {
        MobSpawnEvent.SpawnPlacementCheck check = new MobSpawnEvent.SpawnPlacementCheck(type, overworld, spawnType, new BlockPos(20, y, 20), defaultResult);
        MinecraftForge.EVENT_BUS.post(check);
        return check.getResult();
    }

    @Test
    void aquaticMobsListedByAFloodedBiomeMaySpawnInItsTopLayers() {
        player("/flood 72");
        tickUntilIdle();
        // X 20, Z 20 lies in a deep cell, now ocean.
        assertEquals(Event.Result.ALLOW, spawnCheck(EntityType.f_20556_, MobSpawnType.NATURAL, 65, false));
        assertEquals(Event.Result.ALLOW, spawnCheck(EntityType.f_20559_, MobSpawnType.NATURAL, 60, false));
        assertEquals(Event.Result.DEFAULT, spawnCheck(EntityType.f_20516_, MobSpawnType.NATURAL, 65, false));
        assertEquals(Event.Result.DEFAULT, spawnCheck(EntityType.f_20556_, MobSpawnType.SPAWNER, 65, false));
        assertEquals(Event.Result.DEFAULT, spawnCheck(EntityType.f_20556_, MobSpawnType.NATURAL, 65, true));
        assertEquals(Event.Result.DEFAULT, spawnCheck(EntityType.f_20556_, MobSpawnType.NATURAL, 71, false));
    }
}

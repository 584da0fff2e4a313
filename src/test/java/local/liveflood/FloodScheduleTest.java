/*
 * Covers automatic rises and persistence. It tests the countdown that raises each dimension's
 * flood on a schedule, the accepted schedule forms and their defaults, and pausing and resuming
 * the countdown. It also tests saving settings with the world, upgrading an older settings tag,
 * and chunk progress that survives unload and reload. Time is advanced with the time command, so a
 * whole schedule period passes in one server tick.
 */
package local.liveflood;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.WorldSave;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import org.junit.jupiter.api.Test;

class FloodScheduleTest extends FloodServerTest {
    static final BlockState AIR = Blocks.AIR.m_49966_(), WATER = Blocks.f_49990_.m_49966_();

    /**
     * Adds ticks - 1 with /time add and one more through the server tick. For example,
     * passTicks(240_000) moves 239,999 + 1 ticks.
     */
    void passTicks(int ticks) {
        console(overworld, "time add " + (ticks - 1));
        server.tick();
    }

    @Test
    void countdownRaisesEveryScheduledLevelCatchesUpAndStopsAtTheTop() {
        // schedule before a height is set is refused with 0.
        assertEquals(0, player("/flood schedule"));
        assertEquals("[Player] Set the starting water level first: /flood <Y>, then /flood schedule [days] [blocks].", lastMessage());
        player("/flood 60");
        // A bare schedule uses +10 blocks every 10 days. The nether gets 3 blocks every 10 days,
        // starting from 250.
        assertEquals(1, player("/flood schedule"));
        console(nether, "flood 250");
        console(nether, "flood schedule 10 3");
        // 240,000 ticks is exactly 10 days of 24,000 ticks, one period for both dimensions: the
        // overworld goes from 60 to 70 and the nether from 250 to 253.
        passTicks(240_000);
        assertTrue(received("[Player] Live Flood: a new flood begins in minecraft:overworld! Flood (minecraft:water) rising by 10 "
                + "blocks to below Y=70. Next rise in 10.00 Minecraft days."));
        assertTrue(received("[Server] Live Flood: a new flood begins in minecraft:the_nether! Flood (minecraft:water) rising by 3 "
                + "blocks to below Y=253."));
        // 480,000 more ticks is two periods. The overworld catches up both rises in one
        // announcement, 70 to 90 (by 20). The nether reaches 256, its limit, and its rises stop.
        passTicks(480_000);
        assertTrue(received("[Server] Live Flood: a new flood begins in minecraft:overworld! Flood (minecraft:water) rising by 20 "
                + "blocks to below Y=90."));
        assertEquals("[Server] Live Flood: a new flood begins in minecraft:the_nether! Flood (minecraft:water) rising by 3 blocks "
                + "to below Y=256. World height limit reached; automatic rises stopped.", lastMessage());
        console(nether, "flood countdown");
        assertEquals("[Server] Automatic rises finished: world height limit reached.", lastMessage());
        // At the maximum height, schedule is refused until a lower start is chosen.
        assertEquals(0, console(nether, "flood schedule"));
        assertEquals("[Server] The flood is already at this dimension's maximum height. Choose a lower starting Y first.", lastMessage());
        tickUntilIdle();
        // Y 89 is the top layer below 90, so the caught-up rise was filled.
        assertSame(WATER, block(overworld, 20, 89, 20));
    }

    @Test
    void everyScheduleFormIsAcceptedWithItsRiseAndRadius() {
        player("/flood 60");
        // A form may add a mode word, days and blocks, and a radius. Only forms starting with 5 3
        // set 3 blocks every 5 days; the others keep the defaults.
        for (String form : new String[] {"", " quick", " normal", " topdown", " 5 3", " 5 3 quick", " 5 3 normal", " 5 3 topdown", " 5 3 40", " 5 3 quick 50"}) {
            assertEquals(1, player("/flood schedule" + form), form);
            String rise = form.startsWith(" 5") ? "+3 blocks every 5 Minecraft days" : "+10 blocks every 10 Minecraft days";
            assertTrue(received("[Player] Automatic rises enabled: " + rise + ", starting from below Y=60."), form);
        }
        // Forms that carry a radius (40, then 50) report it, and the last one wins.
        assertTrue(received("[Player] Quick flood radius: 40 blocks") && lastMessage().startsWith("[Player] Quick flood radius: 50 blocks"));
        player("/flood countdown");
        // 5 days is 120,000 ticks, shown in full because the last schedule just restarted the
        // countdown.
        assertEquals("[Player] Automatic rises: running; +3 blocks every 5 Minecraft days; fill mode fast nearby (radius 50 blocks), "
                + "slow background; next rise in 5.00 days (120000 ticks).", lastMessage());
    }

    @Test
    void scheduleOffKeepsTheCountdownAndResumeContinuesIt() {
        player("/flood 60");
        player("/flood schedule 1 5");
        // After 12,000 of a one-day period's 24,000 ticks, schedule off freezes the countdown.
        // 48,000 further ticks still leave 12,000 (0.50 days).
        passTicks(12_000);
        assertEquals(1, player("/flood schedule off"));
        passTicks(48_000);
        player("/flood countdown");
        assertEquals("[Player] Automatic rises: paused; +5 blocks every 1 Minecraft days; fill mode fast nearby (radius 60 blocks), "
                + "slow background; next rise in 0.50 days (12000 ticks).", lastMessage());
        // Resuming and passing the remaining 12,000 ticks raises the flood to 65 and starts a
        // fresh 24,000-tick period.
        assertEquals(1, player("/flood schedule resume"));
        passTicks(12_000);
        player("/flood schedule status");
        assertTrue(lastMessage().contains("; below Y=65;") && lastMessage().endsWith("next rise in 1.00 days (24000 ticks)."), lastMessage());
    }

    String status() {
        player("/flood status");
        // Cuts the part from "; queued" through "this session/pass.", which depends on ongoing
        // work, so that two status lines can be compared.
        return lastMessage().replaceAll("; queued.*this session/pass\\.", "");
    }

    @Test
    void settingsSaveWithTheWorldAndOldSavesAreMigrated() {
        for (String command : new String[] {"/flood 60", "/flood material minecraft:lava", "/flood layers on", "/flood biomes off",
                "/flood radius 30", "/flood speed 512", "/flood schedule 3 7"}) player(command);
        passTicks(1000);
        String before = status();
        server.stop();
        start(save);
        assertEquals(before, status());

        server.stop();
        WorldSave old = new WorldSave();
        CompoundTag tag = new CompoundTag();
        // An old format-1 tag. Loading raises revision 3 to 4, sets quick, and gives radius 60 and
        // speed 2048 instead of 96 and 300. Stopping writes the tag back as format 3.
        tag.m_128405_("FloodFormat", 1);
        tag.m_128405_("Height", 50);
        tag.m_128356_("Revision", 3);
        tag.m_128405_("QuickRadius", 96);
        tag.m_128379_("Fast", true);
        tag.m_128405_("Speed", 300);
        old.data.computeIfAbsent("minecraft:overworld", name -> new HashMap<>()).put("liveflood", tag);
        start(old);
        FloodSettings settings = FloodSettings.get(overworld);
        assertEquals(4, settings.revision);
        assertTrue(settings.quick && settings.fast && settings.quickRadius == 60 && settings.speed == 2048);
        server.stop();
        assertEquals(3, old.data.get("minecraft:overworld").get("liveflood").m_128451_("FloodFormat"));
    }

    @Test
    void reloadedChunksKeepTheirProgressAndStoppedServersDropTheirWorkers() {
        player("/flood 72");
        tickUntilIdle();
        BlockPos drained = new BlockPos(20, 65, 20);
        // Air made by hand stays air across unload and reload, so the chunk kept its progress
        // instead of being filled again.
        overworld.m_7731_(drained, AIR, 3);
        overworld.m_7726_().unload(1, 1);
        overworld.m_7726_().load(1, 1);
        tickUntilIdle();
        assertSame(AIR, overworld.m_8055_(drained));
        // Lowering to 66 with biomes off drains Y 68, keeps Y 64, and leaves 20,64,20 in the plain
        // biome.
        player("/flood biomes off");
        player("/flood 66");
        tickUntilIdle();
        assertSame(AIR, block(overworld, 20, 68, 20));
        assertSame(WATER, block(overworld, 20, 64, 20));
        assertEquals(Biomes.PLAINS.m_135782_(), overworld.m_9598_().m_175515_(Registries.f_256952_)
                .m_7981_(overworld.m_204166_(new BlockPos(20, 64, 20)).m_203334_()));

        // A rise to 75 starts, then the server stops after one tick. 40,74,40 in the stopped level
        // must stay air while the new server ticks 100 times, so no worker of the old server still
        // places blocks.
        player("/flood 75");
        server.tick();
        ServerLevel stopped = overworld;
        server.stop();
        start(new WorldSave());
        for (int tick = 0; tick < 100; tick++) server.tick();
        assertSame(AIR, block(stopped, 40, 74, 40));
    }
}

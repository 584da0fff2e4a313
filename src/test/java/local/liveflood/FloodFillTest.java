/*
 * Exercises the /flood fill itself: which blocks turn to water, and the order in which near and
 * distant chunks fill. It covers the accepted command forms with their announcements, and refusals
 * for a bad Y, radius, speed or material or a missing permission. Further tests cover stop, resume
 * and rescan, lowering the level, and switching material. One uses a saved world whose near-player
 * scan and background scan must each finish chunks the other left half done. Most tests issue
 * commands as the player, call tickUntilIdle, then read blocks or the last chat line.
 */
package local.liveflood;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.HashMap;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.WorldSave;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import org.junit.jupiter.api.Test;

class FloodFillTest extends FloodServerTest {
    static final BlockState AIR = Blocks.AIR.m_49966_(), STONE = Blocks.STONE.m_49966_(), WATER = Blocks.f_49990_.m_49966_();

    /** Blocks X and Z -32..47 (the loaded 5x5 chunks), Y -64..99 of the overworld. */
    BlockState[] snapshot() {
        // 80 by 80 columns times 164 heights (Y -64..99) gives 1,049,600 slots, one per block.
        BlockState[] states = new BlockState[80 * 80 * 164];
        // X varies fastest, then Z, then Y. For example, i 6481 gives i % 80 = 1 (X -31), i / 80 %
        // 80 = 1 (Z -31) and i / 6400 = 1 (Y -63).
        for (int i = 0; i < states.length; i++) states[i] = block(overworld, i % 80 - 32, i / 6400 - 64, i / 80 % 80 - 32);
        return states;
    }

    @Test
    void floodFillsAirBelowYInLoadedChunksAndRefusesPlayersWithoutPermission() {
        BlockState[] before = snapshot();
        assertEquals(1, player("/flood 40"));
        tickUntilIdle();
        BlockState[] after = snapshot();
        for (int i = 0; i < before.length; i++) {
            // A slot turns to water only if it held air and its Y is below 40; any other block
            // stays as it was. For example, i / 6400 = 103 is Y 39, the top flooded layer.
            boolean flooded = i / 6400 - 64 < 40 && before[i].m_60795_();
            assertSame(flooded ? WATER : before[i], after[i], "block " + i);
        }
        // Guest, built with 0 as its last argument, must get 0 and the unknown-command reply,
        // since a node whose requirement fails is invisible to the dispatcher.
        ServerPlayer guest = new ServerPlayer(overworld, "Guest", 0);
        assertEquals(0, server.runCommand(guest.createCommandSourceStack(), "/flood 40"));
        assertTrue(lastMessage().startsWith("[Guest] Unknown or incomplete command"), lastMessage());
    }

    @Test
    void nearbyChunksFillFirstEveryStartFormIsAnnouncedAndYOutsideTheLevelIsRefused() {
        // With radius 16, one tick already waters 8,71,8 near the player. 40,71,40, further out,
        // stays air until the queue drains.
        assertEquals(1, player("/flood 72 16"));
        assertTrue(received("[Player] " + announcement(72)) && received("[Server] " + announcement(72)));
        server.tick();
        assertSame(WATER, block(overworld, 8, 71, 8));
        assertSame(AIR, block(overworld, 40, 71, 40));
        tickUntilIdle();
        assertSame(WATER, block(overworld, 40, 71, 40));
        // announcement takes the third word as the height, so every form must put Y there. For
        // example, "/flood start 60" splits into "/flood", "start", "60".
        for (String command : List.of("/flood start 60", "/flood quick 61", "/flood quick 62 32", "/flood topdown 63")) {
            assertEquals(1, player(command));
            assertTrue(received("[Server] " + announcement(Integer.parseInt(command.split(" ")[2]))), command);
        }
        // 321 is one past the overworld's top Y of 320, so the command returns 0 with the range
        // message.
        assertEquals(0, player("/flood 321"));
        assertEquals("[Player] Choose Y between -64 and 320. Blocks are placed strictly below Y.", lastMessage());
    }

    static String announcement(int height) {
        return "Live Flood enabled in minecraft:overworld: minecraft:water below Y=" + height;
    }

    @Test
    void withQuickModeOffAChunkHalfScannedNearAPlayerOrInTheBackgroundIsFinishedByTheOtherScan() {
        // A saved world that fills fast near players with quick (top-down) mode off
        server.stop();
        WorldSave saved = new WorldSave();
        CompoundTag settings = new CompoundTag();
        settings.m_128405_("FloodFormat", 3);
        settings.m_128379_("Enabled", true);
        settings.m_128379_("Fast", true);
        settings.m_128405_("QuickRadius", 16);
        settings.m_128405_("Height", 72);
        settings.m_128356_("Revision", 1);
        saved.data.computeIfAbsent("minecraft:overworld", name -> new HashMap<>()).put("liveflood", settings);
        start(saved);
        // Water at 8,30,8 shows the near scan is working in that chunk. Moving the player 1000
        // blocks away leaves the background scan to reach Y 71.
        tickUntilWaterAt(new BlockPos(8, 30, 8));
        player.setPos(1000, 64, 1000);
        tickUntilIdle();
        assertSame(WATER, block(overworld, 8, 71, 8));
        // This repeats the case the other way. Once 8,31,8 refills in the background, the player
        // returns and the near scan must refill the top.
        overworld.m_7731_(new BlockPos(8, 71, 8), AIR, 3);
        overworld.m_7731_(new BlockPos(8, 31, 8), AIR, 3);
        player("/flood rescan");
        tickUntilWaterAt(new BlockPos(8, 31, 8));
        player.setPos(8.5, 68, 8.5);
        tickUntilIdle();
        assertSame(WATER, block(overworld, 8, 71, 8));
    }

    void tickUntilWaterAt(BlockPos pos) {
        // Fails after 1000 ticks rather than looping forever. The state is compared by identity
        // with the WATER default state.
        for (int tick = 0; overworld.m_8055_(pos) != WATER; tick++) {
            assertTrue(tick < 1000, "no water reached " + pos);
            server.tick();
        }
    }

    @Test
    void hereUsesThePlayersFeetAndIsRefusedFromTheConsole() {
        // Feet at Y 66.7 round down to 66, the announced height, and 20 becomes the quick radius.
        player.setPos(8.5, 66.7, 8.5);
        assertEquals(1, player("/flood here 20"));
        assertTrue(received("[Server] " + announcement(66)));
        assertTrue(lastMessage().startsWith("[Player] Quick flood radius: 20 blocks"), lastMessage());
        // The source built by console() has no player, so here is refused and the message points
        // to /flood <Y>.
        assertEquals(0, console(overworld, "flood here"));
        assertEquals("[Server] /flood here needs a player. From the console, use /flood <Y>.", lastMessage());
    }

    @Test
    void radiusAndSpeedAreSavedAndShownAndOutOfRangeValuesAreRefused() {
        // Radius 100 and speed 4096 are accepted. Below, radius 15 and speed 65537 fall outside
        // the 16 minimum and 65536 maximum and get the IntegerArgumentType messages.
        assertEquals(1, player("/flood radius 100"));
        assertEquals(1, player("/flood speed 4096"));
        player("/flood status");
        assertTrue(lastMessage().contains("; speed 4096; queued chunks 0; quick radius 100 blocks;"), lastMessage());
        assertEquals(0, player("/flood radius 15"));
        assertEquals("[Player] Integer must not be less than 16, found 15", lastMessage());
        assertEquals(0, player("/flood speed 65537"));
        assertEquals("[Player] Integer must not be more than 65536, found 65537", lastMessage());
    }

    @Test
    void stopPausesResumeNeedsAHeightAndRescanRefillsNewAir() {
        // resume before any height has been chosen is refused with 0.
        assertEquals(0, player("/flood resume"));
        assertEquals("[Player] Choose a height first: /flood <Y>", lastMessage());
        player("/flood 72");
        // Stopping right after 72 leaves 40 ticks with nothing placed, showing the fill is paused.
        player("/flood stop");
        for (int tick = 0; tick < 40; tick++) server.tick();
        assertSame(AIR, block(overworld, 8, 71, 8));
        assertEquals(1, player("/flood resume"));
        tickUntilIdle();
        assertSame(WATER, block(overworld, 8, 71, 8));
        BlockPos dug = new BlockPos(20, 50, 20);
        // Air dug under a settled flood stays air on its own; only rescan puts water back.
        overworld.m_7731_(dug, AIR, 3);
        tickUntilIdle();
        assertSame(AIR, overworld.m_8055_(dug));
        assertEquals(1, player("/flood rescan"));
        tickUntilIdle();
        assertSame(WATER, overworld.m_8055_(dug));
    }

    @Test
    void loweringRemovesOnlyTheFloodsOwnBlocksAboveTheNewLevel() {
        player("/flood 72");
        tickUntilIdle();
        // Lowering to 66 keeps water up to Y 65 and removes owned water at 66 and above. Stone at
        // 8,67,8, never placed by the flood, survives.
        player("/flood 66");
        assertTrue(lastMessage().contains("Tracked flood blocks above the new level will be removed"), lastMessage());
        tickUntilIdle();
        assertSame(STONE, block(overworld, 8, 67, 8));
        assertSame(AIR, block(overworld, 20, 66, 20));
        assertSame(WATER, block(overworld, 20, 65, 20));
        assertSame(WATER, block(overworld, 8, 50, 8));
    }

    @Test
    void materialRefusesUnknownAndAirAndReplacesTrackedBlocksOnlyWithLayersOff() {
        // Unknown ids and air are refused before any height is set. Air is also refused when given
        // as the bare /flood argument.
        assertEquals(0, player("/flood material minecraft:nope"));
        assertEquals("[Player] Unknown block: minecraft:nope", lastMessage());
        assertEquals(0, player("/flood minecraft:air"));
        assertEquals("[Player] Choose a non-air block. To drain the flood, lower /flood <Y>.", lastMessage());
        player("/flood 72");
        tickUntilIdle();
        // With layers on, switching to lava leaves the placed water as it is. Turning layers off
        // lets the settled flood swap its tracked water for the lava material's block, even deep
        // at 8,50,8.
        player("/flood layers on");
        assertEquals(1, player("/flood material minecraft:lava"));
        tickUntilIdle();
        assertSame(WATER, block(overworld, 20, 65, 20));
        player("/flood layers off");
        tickUntilIdle();
        assertSame(Blocks.f_49991_.m_49966_(), block(overworld, 20, 65, 20));
        assertSame(Blocks.f_49991_.m_49966_(), block(overworld, 8, 50, 8));
    }

    @Test
    void reportsAreOpenToEveryoneAndReachThePlayerWithoutCommandFeedback() {
        ServerPlayer guest = new ServerPlayer(overworld, "Guest", 0);
        // Reports need no permission: Guest gets 1 from each listed command.
        for (String command : List.of("/flood", "/flood status", "/flood countdown", "/flood help", "/livefloodhelp")) {
            assertEquals(1, server.runCommand(guest.createCommandSourceStack(), command), command);
        }
        console(overworld, "gamerule sendCommandFeedback false");
        // Clearing first counts only lines from these two help calls. All 20 start with [Guest],
        // and entry 18 is the help command's own line.
        server.messages.clear();
        server.runCommand(guest.createCommandSourceStack(), "/flood help");
        console(overworld, "flood help");
        assertEquals(20, server.messages.size());
        assertTrue(server.messages.stream().allMatch(line -> line.startsWith("[Guest] ")));
        assertEquals("[Guest] /livefloodhelp or /flood help - show this list.", server.messages.get(18));
    }
}

package local.liveflood;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import org.junit.jupiter.api.Test;

class FloodFillTest extends FloodServerTest {
    /** Blocks X and Z -32..47 (the loaded 5x5 chunks), Y -64..99 of the overworld. */
    BlockState[] snapshot() {
        BlockState[] states = new BlockState[80 * 80 * 164];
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
            boolean flooded = i / 6400 - 64 < 40 && before[i].m_60795_();
            assertSame(flooded ? Blocks.f_49990_.m_49966_() : before[i], after[i], "block " + i);
        }
        ServerPlayer guest = new ServerPlayer(overworld, "Guest", 0);
        assertEquals(0, server.runCommand(guest.createCommandSourceStack(), "/flood 40"));
        assertTrue(lastMessage().startsWith("[Guest] Unknown or incomplete command"), lastMessage());
    }
}

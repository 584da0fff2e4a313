/*
 * Base class for the flood tests. Each test gets a server started on its own WorldSave, with the
 * overworld, the nether and the first player captured as fields. Helpers run commands as that
 * player or as a console in a chosen level and read back the recorded chat lines. tickUntilIdle
 * drives server ticks until /flood status in both levels shows no queued chunks.
 */
package local.liveflood;

import static org.junit.jupiter.api.Assertions.fail;

import java.util.Iterator;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.server.Main;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.WorldSave;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;

/** The mod loaded once per JVM as FML does, on the stand-in server that Main starts. */
abstract class FloodServerTest {
    MinecraftServer server;
    ServerLevel overworld, nether;
    ServerPlayer player;
    /**
     * One save per test instance, kept across stop and start(save), so a restart reloads what the
     * previous server wrote.
     */
    final WorldSave save = new WorldSave();

    @BeforeEach
    void start() throws ReflectiveOperationException {
        FMLJavaModLoadingContext.load(LiveFlood.class.getName());
        start(save);
    }

    /** A server started on the given save, once the current one has stopped. */
    void start(WorldSave save) {
        server = Main.start(save);
        // Relies on level order: the overworld comes first and the nether second.
        Iterator<ServerLevel> levels = server.m_129785_().iterator();
        overworld = levels.next();
        nether = levels.next();
        player = server.m_6846_().players.get(0);
    }

    @AfterEach
    void stop() {
        // Some tests end with the server already stopped, so stop is only called while it is
        // running.
        if (server.running) server.stop();
    }

    int player(String command) {
        return server.runCommand(player.createCommandSourceStack(), command);
    }

    int console(ServerLevel level, String command) {
        // The source is bound to the given level and carries no player, as the server console
        // does.
        return server.runCommand(new CommandSourceStack(server, level, null, 4), command);
    }

    String lastMessage() {
        return server.messages.get(server.messages.size() - 1);
    }

    boolean received(String prefix) {
        return server.messages.stream().anyMatch(message -> message.startsWith(prefix));
    }

    /** Ticks until every level's status reports no queued chunks. */
    void tickUntilIdle() {
        // Checks only every 20th tick, since each check runs two status commands that add chat
        // lines. Fails after 20,000 ticks.
        for (int tick = 0; tick < 20_000; tick++) {
            server.tick();
            if (tick % 20 == 0 && idle(overworld) && idle(nether)) return;
        }
        fail("flood work never went idle");
    }

    private boolean idle(ServerLevel level) {
        console(level, "flood status");
        // Idle means no "chunks" followed by a nonzero digit. (?s) lets .* span the line breaks of
        // a multi-line status.
        return !lastMessage().matches("(?s).*chunks [1-9].*");
    }

    static BlockState block(ServerLevel level, int x, int y, int z) {
        return level.m_8055_(new BlockPos(x, y, z));
    }
}

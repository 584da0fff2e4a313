// Stand-in for Minecraft's dedicated server main: loads the mods named as arguments, starts a small world and reads commands.
package net.minecraft.server;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.LevelChunkSection;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

public final class Main {
    private Main() {}

    /**
     * Each line of standard input is a command: typed by the player in chat when it starts with
     * "/", else by the console. Runs at 20 ticks a second until "stop" or the end of input.
     */
    public static void main(String[] args) throws Exception {
        for (String mod : args) FMLJavaModLoadingContext.load(mod);
        MinecraftServer server = start(new WorldSave());
        server.echo = true;
        ServerPlayer player = server.m_6846_().players.get(0);
        Thread console = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in))) {
                for (String line; (line = in.readLine()) != null; ) {
                    String command = line.trim();
                    if (!command.isEmpty()) server.execute(() -> server.runCommand(command.startsWith("/")
                            ? player.createCommandSourceStack() : server.createCommandSourceStack(), command));
                }
            } catch (IOException e) {
                System.err.println("Console input failed: " + e);
            }
            server.execute(() -> server.running = false);
        });
        console.setDaemon(true);
        console.start();
        System.out.println("Done! Type commands; a line starting with / is typed by the player.");
        while (server.running) {
            long next = System.nanoTime() + 50_000_000L;
            server.tick();
            Thread.sleep(Math.max(0L, (next - System.nanoTime()) / 1_000_000L));
        }
        server.stop();
        System.exit(0);
    }

    /**
     * An overworld (Y -64 to 320) and a nether (Y 0 to 256, ultraWarm), each with 5x5 chunks
     * loaded around 0,0, and one op player standing on the ground near 0,0 in the overworld.
     */
    public static MinecraftServer start(WorldSave save) {
        MinecraftServer server = new MinecraftServer(save);
        new ServerLevel(server, Level.OVERWORLD, new DimensionType(false), -64, 320,
                chunk -> generate(chunk, 64, chunk.m_7697_().f_45578_ < 0 ? Biomes.SNOWY_PLAINS : Biomes.PLAINS));
        new ServerLevel(server, Level.NETHER, new DimensionType(true), 0, 256,
                chunk -> generate(chunk, 32, Biomes.NETHER_WASTES));
        for (ServerLevel level : server.m_129785_()) {
            for (int x = -2; x <= 2; x++) for (int z = -2; z <= 2; z++) level.m_7726_().load(x, z);
        }
        new ServerPlayer(server.m_129783_(), "Player", 4).setPos(8.5, groundHeight(8, 8, 64), 8.5);
        return server;
    }

    /** The first air above the stone: base Y with gentle hills, 6 blocks from lowest to highest. */
    public static int groundHeight(int x, int z, int base) {
        return base + (int) Math.round(3 * Math.sin(x / 5.0) + 3 * Math.cos(z / 6.0));
    }

    /** Stone up to the ground, with a dry hollow from base-34 to base-9 under x and z 2..13. */
    private static void generate(LevelChunk chunk, int base, ResourceKey<Biome> biome) {
        Holder<Biome> holder = ((ServerLevel) chunk.m_62953_()).m_9598_().m_175515_(Registries.f_256952_).m_203636_(biome).orElseThrow();
        for (LevelChunkSection section : chunk.sections) {
            for (int i = 0; i < 64; i++) section.m_187996_().m_156470_(i & 3, i >> 4, (i >> 2) & 3, holder);
        }
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        for (int x = chunk.m_7697_().m_45604_(); x < chunk.m_7697_().m_45604_() + 16; x++) {
            for (int z = chunk.m_7697_().m_45605_(); z < chunk.m_7697_().m_45605_() + 16; z++) {
                int ground = groundHeight(x, z, base);
                for (int y = chunk.m_141937_(); y < ground; y++) {
                    boolean hollow = x >= 2 && x <= 13 && z >= 2 && z <= 13 && y >= base - 34 && y <= base - 9;
                    if (!hollow) chunk.setBlockState(pos.m_122178_(x, y, z), Blocks.STONE.m_49966_());
                }
            }
        }
    }
}

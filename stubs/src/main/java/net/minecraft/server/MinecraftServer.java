// Stand-in for Minecraft's MinecraftServer: levels, players, commands, the task queue and the tick.
package net.minecraft.server;

import java.util.ArrayList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.commands.CommandSource;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.RegistryAccess;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.GameRules;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;

public class MinecraftServer implements CommandSource {
    public final WorldSave save;
    public final RegistryAccess registryAccess = new RegistryAccess();
    public final GameRules gameRules = new GameRules();
    /** Every message that a player or the console received, as "[receiver] text". */
    public final List<String> messages = new ArrayList<>();
    public boolean echo;
    public volatile boolean running = true;
    private final List<ServerLevel> levels = new ArrayList<>();
    private final PlayerList playerList = new PlayerList(this);
    private final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();

    /** Registers the vanilla commands, then posts RegisterCommandsEvent; levels join afterwards. */
    public MinecraftServer(WorldSave save) {
        this.save = save;
        dispatcher.register(Commands.m_82127_("time").requires(source -> source.m_6761_(2))
                .then(Commands.m_82127_("add").then(Commands.m_82129_("ticks", IntegerArgumentType.integer()).executes(context -> {
                    int ticks = IntegerArgumentType.getInteger(context, "ticks");
                    for (ServerLevel level : levels) level.setDayTime(level.m_46468_() + ticks);
                    context.getSource().m_288197_(() -> Component.m_237113_("Set the time to " + m_129783_().m_46468_()), true);
                    return 1;
                }))));
        LiteralArgumentBuilder<CommandSourceStack> feedback = Commands.m_82127_(GameRules.f_46144_.name);
        for (boolean value : new boolean[] {true, false}) {
            feedback.then(Commands.m_82127_(Boolean.toString(value)).executes(context -> {
                gameRules.set(GameRules.f_46144_, value);
                context.getSource().m_288197_(() -> Component.m_237113_("Gamerule " + GameRules.f_46144_.name + " is now set to: " + value), true);
                return 1;
            }));
        }
        dispatcher.register(Commands.m_82127_("gamerule").requires(source -> source.m_6761_(2)).then(feedback));
        dispatcher.register(Commands.m_82127_("stop").requires(source -> source.m_6761_(4)).executes(context -> {
            context.getSource().m_288197_(() -> Component.m_237113_("Stopping the server"), true);
            running = false;
            return 1;
        }));
        MinecraftForge.EVENT_BUS.post(new RegisterCommandsEvent(dispatcher));
    }

    public void addLevel(ServerLevel level) {
        levels.add(level);
    }

    /** overworld: the first level */
    public ServerLevel m_129783_() {
        return levels.get(0);
    }

    /** getAllLevels */
    public Iterable<ServerLevel> m_129785_() {
        return levels;
    }

    /** getPlayerList */
    public PlayerList m_6846_() {
        return playerList;
    }

    /** Runs the task on the server thread before the next tick. */
    public void execute(Runnable task) {
        tasks.add(task);
    }

    /** The console: permission 4, no entity, in the overworld. */
    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(this, m_129783_(), null, 4);
    }

    /** Runs a command line (a leading "/" is dropped); a syntax error goes to the source as a failure. */
    public int runCommand(CommandSourceStack source, String command) {
        try {
            return dispatcher.execute(command.startsWith("/") ? command.substring(1) : command, source);
        } catch (CommandSyntaxException e) {
            source.m_81352_(Component.m_237113_(e.getMessage()));
            return 0;
        }
    }

    /** Queued tasks and commands, day time +1 in every level, then ServerTickEvent START and END. */
    public void tick() {
        for (Runnable task; (task = tasks.poll()) != null; ) task.run();
        for (ServerLevel level : levels) level.setDayTime(level.m_46468_() + 1);
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.START, this));
        MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.END, this));
    }

    /** Saves every level into the world save, then posts ServerStoppedEvent. */
    public void stop() {
        running = false;
        levels.forEach(ServerLevel::save);
        MinecraftForge.EVENT_BUS.post(new ServerStoppedEvent());
    }

    /** sendSystemMessage: to the console */
    @Override
    public void m_213846_(Component message) {
        receive("Server", message);
    }

    public void receive(String receiver, Component message) {
        String line = "[" + receiver + "] " + message.getString();
        messages.add(line);
        if (echo) System.out.println(line);
    }
}

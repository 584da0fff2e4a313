// Stand-in for Minecraft's PlayerList: the players on the server.
package net.minecraft.server.players;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public class PlayerList {
    private final MinecraftServer server;
    public final List<ServerPlayer> players = new ArrayList<>();

    public PlayerList(MinecraftServer server) {
        this.server = server;
    }

    /** broadcastSystemMessage: to every player and the console */
    public void m_240416_(Component message, boolean overlay) {
        for (ServerPlayer player : players) player.m_213846_(message);
        server.m_213846_(message);
    }
}

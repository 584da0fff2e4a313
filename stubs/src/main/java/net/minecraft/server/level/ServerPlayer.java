// Stand-in for Minecraft's ServerPlayer: a player in a level, with a name and permission level.
package net.minecraft.server.level;

import net.minecraft.commands.CommandSource;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;

public class ServerPlayer extends Entity implements CommandSource {
    private final ServerLevel level;
    private final String name;
    private final int permission;

    /** Joins the level and the server's player list. */
    public ServerPlayer(ServerLevel level, String name, int permission) {
        this.level = level;
        this.name = name;
        this.permission = permission;
        level.m_6907_().add(this);
        level.m_7654_().m_6846_().players.add(this);
    }

    /** sendSystemMessage */
    @Override
    public void m_213846_(Component message) {
        level.m_7654_().receive(name, message);
    }

    public CommandSourceStack createCommandSourceStack() {
        return new CommandSourceStack(this, level, this, permission);
    }
}

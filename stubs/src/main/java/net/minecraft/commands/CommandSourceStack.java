// Stand-in for Minecraft's CommandSourceStack: who runs a command, where, and with what permission.
package net.minecraft.commands;

import java.util.function.Supplier;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.GameRules;

public class CommandSourceStack {
    private final CommandSource source;
    private final ServerLevel level;
    private final Entity entity;
    private final int permission;

    public CommandSourceStack(CommandSource source, ServerLevel level, Entity entity, int permission) {
        this.source = source;
        this.level = level;
        this.entity = entity;
        this.permission = permission;
    }

    /** getLevel */
    public ServerLevel m_81372_() {
        return level;
    }

    /** getEntity: null for the console */
    public Entity m_81373_() {
        return entity;
    }

    /** getServer */
    public MinecraftServer m_81377_() {
        return level.m_7654_();
    }

    /** sendFailure */
    public void m_81352_(Component message) {
        source.m_213846_(message);
    }

    /** sendSuccess: delivered only while sendCommandFeedback is true */
    public void m_288197_(Supplier<Component> message, boolean broadcastToAdmins) {
        if (level.m_46469_().m_46207_(GameRules.f_46144_)) source.m_213846_(message.get());
    }

    /** hasPermission */
    public boolean m_6761_(int level) {
        return permission >= level;
    }
}

// Stand-in for Forge's PlayerInteractEvent: a player interacting with a block.
package net.minecraftforge.event.entity.player;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraftforge.eventbus.api.Event;

/**
 * Lacks the player, hand and face that Forge's event carries.
 */
public class PlayerInteractEvent extends Event {
    private final Level level;
    private final BlockPos pos;

    public PlayerInteractEvent(Level level, BlockPos pos) {
        this.level = level;
        this.pos = pos;
    }

    public Level getLevel() {
        return level;
    }

    public BlockPos getPos() {
        return pos;
    }

    public static class RightClickBlock extends PlayerInteractEvent {
        public RightClickBlock(Level level, BlockPos pos) {
            super(level, pos);
        }
    }
}

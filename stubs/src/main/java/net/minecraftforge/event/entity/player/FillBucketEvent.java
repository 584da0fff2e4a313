// Stand-in for Forge's FillBucketEvent: a player using a bucket on what they aim at.
package net.minecraftforge.event.entity.player;

import net.minecraft.world.level.Level;
import net.minecraft.world.phys.HitResult;
import net.minecraftforge.eventbus.api.Event;

public class FillBucketEvent extends Event {
    private final Level level;
    private final HitResult target;

    public FillBucketEvent(Level level, HitResult target) {
        this.level = level;
        this.target = target;
    }

    public Level getLevel() {
        return level;
    }

    public HitResult getTarget() {
        return target;
    }
}

/*
 * Holds one level's flood settings and rise schedule, stored under the "liveflood" key: get
 * fetches or creates the instance from the level's data storage, load rebuilds it from a tag with
 * range clamps and defaults, and m_7176_ writes every field back with FloodFormat 3. Once
 * configureSchedule starts a countdown, advanceSchedule is fed the level's day time on each call,
 * consumes elapsed ticks and raises height by riseBlocks per finished interval until maxHeight.
 * Every height rise increments revision, and the first switch into quick mode increments it again.
 */
package local.liveflood;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.saveddata.SavedData;

public final class FloodSettings extends SavedData {
    /**
     * Intervals are measured in ticks as intervalDays times this, so the default of 10 days gives
     * 240000 ticks.
     */
    final static long TICKS_PER_DAY = 24000;
    boolean enabled, quick, fast;
    int quickRadius = 60, height, speed = 2048;
    long revision, rescanGeneration, maintenanceRevision;
    BlockState fill = Blocks.f_49990_.m_49966_();
    boolean layers;
    boolean biomes = true;
    long biomeGeneration;
    boolean scheduleConfigured, scheduleEnabled;
    int scheduleFillMode = -1, intervalDays = 10, riseBlocks = 10;
    /**
     * A lastDayTime of -1 means no day time has been seen yet, so the first advanceSchedule call
     * counts zero elapsed ticks.
     */
    long remainingTicks = 10 * TICKS_PER_DAY, lastDayTime = -1L;

    public static FloodSettings get(ServerLevel level) {
        return level.m_8895_().m_164861_(FloodSettings::load, FloodSettings::new, "liveflood");
    }

    public static FloodSettings load(CompoundTag tag) {
        var state = new FloodSettings();
        state.enabled = tag.m_128471_("Enabled");
        state.quick = tag.m_128471_("Quick");
        state.fast = tag.m_128471_("Fast");
        // Stored values are clamped to 16..512, so 1000 loads as 512; an absent key gives 60.
        state.quickRadius = tag.m_128441_("QuickRadius") ? Math.max(16, Math.min(512, tag.m_128451_("QuickRadius"))) : 60;
        state.height = tag.m_128451_("Height");
        state.speed = tag.m_128441_("Speed") ? Math.max(128, Math.min(65536, tag.m_128451_("Speed"))) : 2048;
        state.revision = tag.m_128454_("Revision");
        state.rescanGeneration = tag.m_128454_("RescanGeneration");
        state.maintenanceRevision = tag.m_128454_("MaintenanceRevision");
        state.layers = tag.m_128471_("Layers");
        // An absent key yields true, while a stored false stays false.
        state.biomes = !tag.m_128441_("Biomes") || tag.m_128471_("Biomes");
        state.biomeGeneration = tag.m_128454_("BiomeGeneration");
        if (tag.m_128441_("Fill")) {
            var block = NbtUtils.m_247651_(BuiltInRegistries.f_256975_.m_255303_(), tag.m_128469_("Fill"));
            if (!block.m_60795_()) state.fill = block;
        }
        state.scheduleConfigured = tag.m_128471_("ScheduleConfigured");
        // A stored ScheduleEnabled is ignored unless ScheduleConfigured is also set.
        state.scheduleEnabled = state.scheduleConfigured && tag.m_128471_("ScheduleEnabled");
        state.scheduleFillMode = tag.m_128441_("ScheduleFillMode") ? Math.max(-1, Math.min(2, tag.m_128451_("ScheduleFillMode"))) : -1;
        state.intervalDays = tag.m_128441_("IntervalDays") ? Math.max(1, Math.min(36500, tag.m_128451_("IntervalDays"))) : 10;
        state.riseBlocks = tag.m_128441_("RiseBlocks") ? Math.max(1, Math.min(4096, tag.m_128451_("RiseBlocks"))) : 10;
        // The product is long because TICKS_PER_DAY is long; the 36500-day maximum gives 876000000
        // ticks, and stored RemainingTicks is clamped to 0..interval.
        var interval = state.intervalDays * TICKS_PER_DAY;
        state.remainingTicks = tag.m_128441_("RemainingTicks")
                ? Math.max(0L, Math.min(interval, tag.m_128454_("RemainingTicks"))) : interval;
        state.lastDayTime = tag.m_128441_("LastDayTime") ? tag.m_128454_("LastDayTime") : -1L;
        // Older save formats are migrated to quick/fast mode and rewritten
        if (tag.m_128451_("FloodFormat") < 2) {
            // A zero revision is left at zero, while any other value is bumped.
            if (state.revision > 0L) state.revision++;
            state.quick = true;
            state.fast = true;
            if (state.quickRadius == 96) state.quickRadius = 60;
            // Speed returns to 2048 only when the old tag had Fast set.
            if (tag.m_128471_("Fast")) state.speed = 2048;
            state.m_77762_();
        }
        return state;
    }

    /**
     * Arguments are stored unclamped, and dayTime becomes the baseline that later elapsed times
     * are measured from.
     */
    void configureSchedule(int days, int rise, long dayTime) {
        scheduleConfigured = true;
        scheduleEnabled = true;
        enabled = true;
        intervalDays = days;
        riseBlocks = rise;
        remainingTicks = days * TICKS_PER_DAY;
        lastDayTime = dayTime;
        m_77762_();
    }

    void applyScheduleMode() {
        // Revision changes only on the switch into quick mode, so repeated calls leave it alone.
        if (!quick) revision++;
        quick = true;
        fast = true;
    }

    boolean advanceSchedule(long dayTime, int maxHeight) {
        if (!scheduleConfigured) return false;
        // The baseline moves even when the schedule is paused, so paused time is never counted
        // later, and a day time at or before the baseline gives zero elapsed.
        long elapsed = lastDayTime >= 0L && dayTime > lastDayTime ? dayTime - lastDayTime : 0L;
        lastDayTime = dayTime;
        if (!enabled || !scheduleEnabled) return false;
        if (height >= maxHeight) {
            scheduleEnabled = false;
            remainingTicks = 0L;
            m_77762_();
            return false;
        }
        if (elapsed == 0L) return false;
        m_77762_();
        if (elapsed < remainingTicks) {
            remainingTicks -= elapsed;
            return false;
        }

        // Catch up on every interval that passed, possibly several at once
        long interval = intervalDays * TICKS_PER_DAY;
        long extra = elapsed - remainingTicks;
        // Example with a 240000-tick interval, remainingTicks 1000 and 500000 elapsed: extra is
        // 499000, rises is 1 + 2 = 3, and remainingTicks becomes 240000 - 19000 = 221000.
        long rises = 1L + extra / interval;
        remainingTicks = interval - extra % interval;
        // The sum is done in long and capped at maxHeight before narrowing to int.
        height = (int) Math.min(maxHeight, height + rises * riseBlocks);
        // If quick was off, applyScheduleMode increments revision a second time.
        revision++;
        applyScheduleMode();
        // Hitting the cap stops the schedule, matching the check at the top of the method.
        if (height == maxHeight) {
            scheduleEnabled = false;
            remainingTicks = 0L;
        }
        return true;
    }

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        tag.m_128379_("Enabled", enabled);
        // Writing format 3 keeps the next load from running the migration again.
        tag.m_128405_("FloodFormat", 3);
        tag.m_128379_("Quick", quick);
        tag.m_128379_("Fast", fast);
        tag.m_128405_("QuickRadius", quickRadius);
        tag.m_128405_("Height", height);
        tag.m_128405_("Speed", speed);
        tag.m_128356_("Revision", revision);
        tag.m_128356_("RescanGeneration", rescanGeneration);
        tag.m_128356_("MaintenanceRevision", maintenanceRevision);
        tag.m_128379_("Layers", layers);
        tag.m_128379_("Biomes", biomes);
        tag.m_128356_("BiomeGeneration", biomeGeneration);
        tag.m_128365_("Fill", NbtUtils.m_129202_(fill));
        tag.m_128379_("ScheduleConfigured", scheduleConfigured);
        tag.m_128379_("ScheduleEnabled", scheduleEnabled);
        tag.m_128405_("ScheduleFillMode", scheduleFillMode);
        tag.m_128405_("IntervalDays", intervalDays);
        tag.m_128405_("RiseBlocks", riseBlocks);
        tag.m_128356_("RemainingTicks", remainingTicks);
        tag.m_128356_("LastDayTime", lastDayTime);
        return tag;
    }
}

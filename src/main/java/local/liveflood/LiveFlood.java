/*
 * Connects a per-dimension flood feature to the Forge event buses and to the /flood command tree.
 * Each ServerLevel gets a FloodWorker, created on first use and kept in one map until the server
 * stops. Chunk loads and unloads are passed to that worker through the server's executor. Player
 * block edits make the chunk's FloodProgress forget the edited position. At the end of every
 * server tick, each level's FloodSettings may advance its rise schedule. Workers then run block
 * work under one shared nanosecond deadline, and biome work runs only when no enabled level has
 * block work left. Commands change FloodSettings, bump its revision counters and reset the worker
 * queue so the worker picks up the change.
 */
package local.liveflood;

import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.ResourceLocationArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.common.capabilities.RegisterCapabilitiesEvent;
import net.minecraftforge.common.util.BlockSnapshot;
import net.minecraftforge.event.AttachCapabilitiesEvent;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.FillBucketEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.event.level.ChunkEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

/**
 * Mod entry point; the constructor stores the single instance that the static fluidChanged hook
 * needs, and registers every listener this class uses.
 */
@Mod(LiveFlood.MOD_ID)
public final class LiveFlood {
    public static final String MOD_ID = "liveflood";
    /**
     * Assigned in the constructor; while it is still null, fluidChanged returns without doing
     * anything.
     */
    private static LiveFlood instance;

    /**
     * One worker per level object, created on demand by worker() and emptied in serverStopped, so
     * the next server run starts with fresh workers and holds no old levels.
     */
    private final Map<ServerLevel, FloodWorker> workers = new HashMap<>();
    /**
     * Index into the per-tick level array where the next round of work starts; it moves forward by
     * one and wraps on every tick that has workers.
     */
    private int firstLevel;

    /**
     * Capability registration goes on the mod event bus and everything else on the Forge bus; the
     * generic listener only receives capability attachment for LevelChunk objects.
     */
    public LiveFlood() {
        instance = this;
        FMLJavaModLoadingContext.get().getModEventBus().addListener(this::registerCapabilities);
        MinecraftForge.EVENT_BUS.addGenericListener(LevelChunk.class, this::attachProgress);
        MinecraftForge.EVENT_BUS.addListener(this::commands);
        MinecraftForge.EVENT_BUS.addListener(this::chunkLoaded);
        MinecraftForge.EVENT_BUS.addListener(this::chunkUnloaded);
        MinecraftForge.EVENT_BUS.addListener(this::serverTick);
        MinecraftForge.EVENT_BUS.addListener(this::serverStopped);
        // The four edit listeners and FloodAquatics::placement use LOWEST priority, so they run
        // after handlers at higher priorities for the same event.
        MinecraftForge.EVENT_BUS.addListener(EventPriority.LOWEST, this::blockBroken);
        MinecraftForge.EVENT_BUS.addListener(EventPriority.LOWEST, this::blockPlaced);
        MinecraftForge.EVENT_BUS.addListener(EventPriority.LOWEST, this::blockUsed);
        MinecraftForge.EVENT_BUS.addListener(EventPriority.LOWEST, this::bucketUsed);
        MinecraftForge.EVENT_BUS.addListener(EventPriority.LOWEST, FloodAquatics::placement);
    }

    /**
     * Static hook for callers that already hold a level, chunk and settings. It always invalidates
     * the chunk's biome tracking in the level's worker, creating the worker if needed. It queues
     * the chunk for block work only while flooding is enabled.
     */
    static void fluidChanged(ServerLevel level, LevelChunk chunk, FloodSettings settings) {
        if (instance == null) return;
        FloodWorker worker = instance.worker(level);
        worker.biomes.invalidate(chunk, settings);
        if (settings.enabled) worker.enqueue(chunk, settings);
    }

    private static void forgetEdit(ServerLevel level, BlockPos pos) {
        // Shifting block X and Z right by 4 gives chunk coordinates and floors negative values:
        // X=-17 gives -2, and X=31 gives 1. If the lookup returns a null chunk, nothing is
        // forgotten for that position.
        LevelChunk chunk = level.m_7726_().m_7131_(pos.m_123341_() >> 4, pos.m_123343_() >> 4);
        if (chunk != null) FloodProgress.get(chunk).forgetPlayerEdit(chunk, pos);
    }

    /**
     * Breaks on levels that are not ServerLevel are ignored; on a server level, the broken
     * position is forgotten as a player edit.
     */
    private void blockBroken(BlockEvent.BreakEvent event) {
        if (event.getLevel() instanceof ServerLevel level) forgetEdit(level, event.getPos());
    }

    private void blockPlaced(BlockEvent.EntityPlaceEvent event) {
        if (event.getLevel() instanceof ServerLevel level) {
            forgetEdit(level, event.getPos());
            // Multi-block placements also report each replaced snapshot, so every covered position
            // is forgotten in addition to the event's main position.
            if (event instanceof BlockEvent.EntityMultiPlaceEvent multi) {
                for (BlockSnapshot snapshot : multi.getReplacedBlockSnapshots()) {
                    forgetEdit(level, snapshot.getPos());
                }
            }
        }
    }

    private void blockUsed(PlayerInteractEvent.RightClickBlock event) {
        // Right-clicks only count when the clicked position's state passes m_155947_; other clicks
        // leave progress untouched.
        if (event.getLevel() instanceof ServerLevel level
                && level.m_8055_(event.getPos()).m_155947_()) forgetEdit(level, event.getPos());
    }

    private void bucketUsed(FillBucketEvent event) {
        if (event.getLevel() instanceof ServerLevel level
                && event.getTarget() instanceof BlockHitResult hit) {
            // Both the targeted block and its neighbour, offset by the hit's m_82434_ value, are
            // forgotten, because a bucket can change either position. Targets that are not a
            // BlockHitResult are skipped.
            forgetEdit(level, hit.m_82425_());
            forgetEdit(level, hit.m_82425_().m_121945_(hit.m_82434_()));
        }
    }

    private void registerCapabilities(RegisterCapabilitiesEvent event) {
        // Declares the FloodProgress capability type so attachProgress can attach it to chunks.
        event.register(FloodProgress.class);
    }

    private void attachProgress(AttachCapabilitiesEvent<LevelChunk> event) {
        // Each chunk gets its own FloodProgress instance. The registered listener calls its
        // invalidate when the chunk's capabilities are invalidated.
        FloodProgress progress = new FloodProgress();
        event.addCapability(new ResourceLocation(MOD_ID, "progress"), progress);
        event.addListener(progress::invalidate);
    }

    private FloodWorker worker(ServerLevel level) {
        // Creates the worker lazily. Commands such as status also go through here, so even a
        // status query adds a worker, and with it a slot in the tick rotation, for that level.
        return workers.computeIfAbsent(level, ignored -> new FloodWorker());
    }

    private void chunkLoaded(ChunkEvent.Load event) {
        if (event.getLevel() instanceof ServerLevel level && event.getChunk() instanceof LevelChunk chunk) {
            // Load handling is posted through m_7654_().execute instead of running inside the
            // event. The worker is looked up when the task runs, not when it is posted.
            level.m_7654_().execute(() -> worker(level).load(level, chunk));
        }
    }

    private void chunkUnloaded(ChunkEvent.Unload event) {
        if (event.getLevel() instanceof ServerLevel level && event.getChunk() instanceof LevelChunk chunk) {
            // Unload is deferred the same way as load, so both reach the worker through the same
            // executor.
            level.m_7654_().execute(() -> worker(level).unload(chunk));
        }
    }

    private void serverTick(TickEvent.ServerTickEvent event) {
        // Work happens once per tick, in the END phase; other phases return at once.
        if (event.phase != TickEvent.Phase.END) return;

        // One day-time value, read from m_129783_, drives the schedule check of every level this
        // tick.
        long dayTime = event.getServer().m_129783_().m_46468_();
        for (ServerLevel level : event.getServer().m_129785_()) {
            FloodSettings settings = FloodSettings.get(level);
            // Kept so the announcement can report the size of the rise: a previous height of 64
            // and a new height of 74 reads as rising by 10 blocks.
            int previousHeight = settings.height;
            // advanceSchedule gets the level's upper bound m_151558_. A false result means no rise
            // this tick, and the level is skipped without a queue reset or announcement.
            if (!settings.advanceSchedule(dayTime, level.m_151558_())) continue;

            // The queue is reset before the block work later in this same method, so that work
            // already uses the new height.
            worker(level).resetQueue(settings);
            // The last sentence depends on scheduleEnabled after the rise: true adds the countdown
            // to the next rise, false selects the height-limit message.
            Component announcement = Component.m_237113_("Live Flood: a new flood begins in "
                    + level.m_46472_().m_135782_() + "! Flood (" + materialName(settings)
                    + ") rising by " + (settings.height - previousHeight)
                    + " blocks to below Y=" + settings.height + ". "
                    + (settings.scheduleEnabled
                    ? "Next rise in " + daysRemaining(settings) + " Minecraft days."
                    : "World height limit reached; automatic rises stopped."));
            announce(level, announcement);
        }

        // With no workers there is nothing to run; returning here also keeps the modulo below from
        // using a zero length.
        if (workers.isEmpty()) return;
        // Snapshot of the current worker levels; both loops and the rotation index use this
        // array's order.
        ServerLevel[] levels = workers.keySet().toArray(ServerLevel[]::new);
        // True when any level in the map is both enabled and marked fast, which doubles the whole
        // tick's budget.
        boolean fastActive = workers.keySet().stream()
                .anyMatch(level -> { FloodSettings settings = FloodSettings.get(level); return settings.enabled && settings.fast; });
        // Fast nearby work gets a larger time budget; the level that goes first
        // rotates every tick so each level gets its turn.
        long deadline = System.nanoTime() + (fastActive ? 8_000_000 : 4_000_000);
        // The loop stops as soon as the deadline passes, so later levels in the rotation may get
        // no block work this tick; each worker's tick also receives the same deadline.
        for (int i = 0; i < levels.length && System.nanoTime() < deadline; i++) {
            // With three levels and firstLevel 2, the order is indices 2, 0, 1 this tick and 0, 1,
            // 2 on the next tick.
            ServerLevel level = levels[(firstLevel + i) % levels.length];
            FloodSettings settings = FloodSettings.get(level);
            // Disabled levels get no block work but still take a slot in the rotation.
            if (settings.enabled) worker(level).tick(level, settings, deadline);
        }
        // Biome work waits until every level is either disabled or has no block work left; a
        // disabled level never holds it back.
        boolean blocksIdle = workers.entrySet().stream()
                .allMatch(entry -> !FloodSettings.get(entry.getKey()).enabled
                        || !entry.getValue().hasBlockWork());
        if (blocksIdle) {
            // Biome work gets at most 1 ms and never runs past the block deadline: with 0.5 ms
            // left before that deadline, it gets only the 0.5 ms.
            long biomeDeadline = Math.min(deadline, System.nanoTime() + 1_000_000);
            for (int i = 0; i < levels.length && System.nanoTime() < biomeDeadline; i++) {
                ServerLevel level = levels[(firstLevel + i) % levels.length];
                FloodSettings settings = FloodSettings.get(level);
                if (settings.enabled) worker(level).biomeTick(level, settings, biomeDeadline);
            }
        }
        // The rotation advances even when the loops ended early on the deadline; levels is
        // non-empty here, so the modulo is defined.
        firstLevel = (firstLevel + 1) % levels.length;
    }

    private void serverStopped(ServerStoppedEvent event) {
        // Drops every worker and restarts the rotation at zero, so a later server run begins
        // fresh.
        workers.clear();
        firstLevel = 0;
    }

    private void commands(RegisterCommandsEvent event) {
        // /livefloodhelp has no requirement, so any command source can list the commands.
        event.getDispatcher().register(Commands.m_82127_("livefloodhelp").executes(context -> help(context.getSource())));

        // Bare /flood, status, countdown and help need no permission; every other /flood branch,
        // including everything under schedule, is gated by canManage. Brigadier rejects values
        // outside these ranges before any handler runs: radius 16..512, schedule days 1..36500,
        // rise blocks 1..4096 and speed 128..65536. quick, topdown, a bare <Y> and start all reach
        // start, whose mode flags are forced anyway. A radius argument goes through quickStart. A
        // block ID typed directly after /flood reaches the same material handler as /flood
        // material.
        event.getDispatcher().register(Commands.m_82127_("flood")
                .executes(context -> status(context.getSource()))
                .then(Commands.m_82127_("here").requires(LiveFlood::canManage)
                        .executes(context -> here(context.getSource(), null))
                        .then(Commands.m_82129_("radius", IntegerArgumentType.integer(16, 512))
                                .executes(context -> here(context.getSource(), IntegerArgumentType.getInteger(context, "radius")))))
                .then(Commands.m_82127_("quick").requires(LiveFlood::canManage)
                        .then(Commands.m_82129_("y", IntegerArgumentType.integer())
                                .executes(context -> start(context.getSource(), IntegerArgumentType.getInteger(context, "y"), true, true))
                                .then(Commands.m_82129_("radius", IntegerArgumentType.integer(16, 512))
                                        .executes(context -> quickStart(context.getSource(),
                                                IntegerArgumentType.getInteger(context, "y"),
                                                IntegerArgumentType.getInteger(context, "radius"))))))
                .then(Commands.m_82127_("topdown").requires(LiveFlood::canManage)
                        .then(Commands.m_82129_("y", IntegerArgumentType.integer())
                                .executes(context -> start(context.getSource(), IntegerArgumentType.getInteger(context, "y"), true, false))))
                .then(Commands.m_82129_("y", IntegerArgumentType.integer()).requires(LiveFlood::canManage)
                        .executes(context -> start(context.getSource(), IntegerArgumentType.getInteger(context, "y")))
                        .then(Commands.m_82129_("radius", IntegerArgumentType.integer(16, 512))
                                .executes(context -> quickStart(context.getSource(),
                                        IntegerArgumentType.getInteger(context, "y"),
                                        IntegerArgumentType.getInteger(context, "radius")))))
                .then(Commands.m_82127_("start").requires(LiveFlood::canManage)
                        .then(Commands.m_82129_("y", IntegerArgumentType.integer())
                                .executes(context -> start(context.getSource(), IntegerArgumentType.getInteger(context, "y")))))
                .then(Commands.m_82127_("stop").requires(LiveFlood::canManage)
                        .executes(context -> toggle(context.getSource(), false)))
                .then(Commands.m_82127_("resume").requires(LiveFlood::canManage)
                        .executes(context -> toggle(context.getSource(), true)))
                .then(Commands.m_82127_("status")
                        .executes(context -> status(context.getSource())))
                .then(Commands.m_82127_("countdown")
                        .executes(context -> countdown(context.getSource())))
                .then(Commands.m_82127_("help")
                        .executes(context -> help(context.getSource())))
                .then(Commands.m_82127_("material").requires(LiveFlood::canManage)
                        .then(Commands.m_82129_("block", ResourceLocationArgument.m_106984_())
                                .executes(context -> material(context.getSource(),
                                        ResourceLocationArgument.m_107011_(context, "block")))))
                .then(Commands.m_82127_("layers").requires(LiveFlood::canManage)
                        .executes(context -> layers(context.getSource(), null))
                        .then(Commands.m_82127_("on").executes(context -> layers(context.getSource(), true)))
                        .then(Commands.m_82127_("off").executes(context -> layers(context.getSource(), false))))
                .then(Commands.m_82127_("biomes").requires(LiveFlood::canManage)
                        .executes(context -> biomes(context.getSource(), null))
                        .then(Commands.m_82127_("on")
                                .executes(context -> biomes(context.getSource(), true)))
                        .then(Commands.m_82127_("off")
                                .executes(context -> biomes(context.getSource(), false))))
                .then(Commands.m_82129_("block", ResourceLocationArgument.m_106984_()).requires(LiveFlood::canManage)
                        .executes(context -> material(context.getSource(), ResourceLocationArgument.m_107011_(context, "block"))))
                .then(Commands.m_82127_("schedule")
                        .requires(LiveFlood::canManage)
                        .executes(context -> schedule(context.getSource(), 10, 10))
                        .then(scheduleModeOption("quick", 2, false))
                        .then(scheduleModeOption("normal", 0, false))
                        .then(scheduleModeOption("topdown", 1, false))
                        .then(Commands.m_82129_("days", IntegerArgumentType.integer(1, 100 * 365))
                                .then(Commands.m_82129_("blocks", IntegerArgumentType.integer(1, 4096))
                                        .executes(context -> schedule(context.getSource(),
                                                IntegerArgumentType.getInteger(context, "days"),
                                                IntegerArgumentType.getInteger(context, "blocks")))
                                        .then(scheduleModeOption("quick", 2, true))
                                        .then(scheduleModeOption("normal", 0, true))
                                        .then(scheduleModeOption("topdown", 1, true))
                                        .then(Commands.m_82129_("radius", IntegerArgumentType.integer(16, 512)).executes(context -> {
                                            // The radius is stored only when the schedule call
                                            // returned 1, so a refused schedule leaves the quick
                                            // radius unchanged; the schedule's own result is
                                            // returned either way.
                                            int result = schedule(context.getSource(),
                                                    IntegerArgumentType.getInteger(context, "days"),
                                                    IntegerArgumentType.getInteger(context, "blocks"));
                                            if (result == 1) {
                                                radius(context.getSource(), IntegerArgumentType.getInteger(context, "radius"));
                                            }
                                            return result;
                                        }))))
                        .then(Commands.m_82127_("off").executes(context -> scheduleToggle(context.getSource(), false)))
                        .then(Commands.m_82127_("resume").executes(context -> scheduleToggle(context.getSource(), true)))
                        .then(Commands.m_82127_("status").executes(context -> status(context.getSource()))))
                .then(Commands.m_82127_("speed").requires(LiveFlood::canManage)
                        .then(Commands.m_82129_("blocks", IntegerArgumentType.integer(128, 65536))
                                .executes(context -> speed(context.getSource(), IntegerArgumentType.getInteger(context, "blocks")))))
                .then(Commands.m_82127_("radius").requires(LiveFlood::canManage)
                        .then(Commands.m_82129_("radius", IntegerArgumentType.integer(16, 512))
                                .executes(context -> radius(context.getSource(),
                                        IntegerArgumentType.getInteger(context, "radius")))))
                .then(Commands.m_82127_("rescan").requires(LiveFlood::canManage)
                        .executes(context -> rescan(context.getSource()))));
    }

    /**
     * Shorthand used by /flood <Y>, /flood start <Y> and here without a radius; the flags it
     * passes are overwritten inside start anyway.
     */
    private int start(CommandSourceStack source, int height) {
        return start(source, height, true, true);
    }

    /**
     * The height is the player's m_20186_ floored by Mth.m_14107_, so a value of 64.9 floods below
     * Y=64. A null radius selects a plain start, otherwise quickStart also sets the radius.
     * Sources that are not players get an error and result 0.
     */
    private int here(CommandSourceStack source, Integer radius) {
        if (source.m_81373_() instanceof ServerPlayer player) {
            int height = Mth.m_14107_(player.m_20186_());
            return radius == null ? start(source, height) : quickStart(source, height, radius);
        }
        source.m_81352_(Component.m_237113_("/flood here needs a player. From the console, use /flood <Y>."));
        return 0;
    }

    /**
     * The radius is applied only after a successful start (result 1); an out-of-range Y returns 0
     * and keeps the old radius.
     */
    private int quickStart(CommandSourceStack source, int height, int radius) {
        int result = start(source, height, true, true);
        if (result == 1) radius(source, radius);
        return result;
    }

    /**
     * Stores the radius on the source level's settings and calls m_77762_. It does not reset the
     * worker queue, always returns 1, and its message is also broadcast to admins.
     */
    private int radius(CommandSourceStack source, int radius) {
        FloodSettings settings = FloodSettings.get(source.m_81372_());
        settings.quickRadius = radius;
        settings.m_77762_();
        feedback(source, () -> Component.m_237113_("Quick flood radius: " + radius
                + " blocks around each player. Outside this radius, loaded chunks fill slowly when nearby filling/cleanup is idle."), true);
        return 1;
    }

    /**
     * Checks Y against m_141937_ and m_151558_, both inclusive. It then rewrites the settings,
     * calls m_77762_, resets the worker queue and announces the flood to every player.
     */
    private int start(CommandSourceStack source, int height, boolean quick, boolean fast) {
        // Every start uses fast nearby filling with slow background work; the mode arguments are overridden.
        quick = true; fast = true;
        ServerLevel level = source.m_81372_();
        // If the bounds were -64 and 320, Y=320 would pass, while Y=321 would return 0 with no
        // setting changed.
        if (height < level.m_141937_() || height > level.m_151558_()) {
            source.m_81352_(Component.m_237113_("Choose Y between " + level.m_141937_()
                    + " and " + level.m_151558_() + ". Blocks are placed strictly below Y."));
            return 0;
        }

        FloodSettings settings = FloodSettings.get(level);
        // lowering is computed before height is overwritten. A revision of 0 means no height was
        // ever set, so a first start never counts as lowering. Example: height 70 and a new Y of
        // 60 give true, which adds the removal note to the announcement.
        boolean lowering = settings.revision > 0L && height < settings.height;
        if (!settings.enabled) {
            // Starting from a stopped state restarts lastDayTime from the current day time, as
            // toggle, rescan and scheduleToggle also do.
            settings.lastDayTime = dayTime(source);
        }
        // revision rises on the first start, on any height change, or when the saved quick flag
        // was false; repeating the same Y leaves it unchanged. maintenanceRevision rises only when
        // the height changes, for example from 70 to 60.
        if (settings.revision == 0L || settings.height != height || settings.quick != quick) settings.revision++;
        if (settings.height != height) settings.maintenanceRevision++;
        settings.quick = quick;
        settings.fast = fast;
        settings.height = height;
        settings.enabled = true;
        settings.m_77762_();
        // The reset comes after every field is written, so the worker's queues are rebuilt from
        // the new values.
        worker(level).resetQueue(settings);
        announce(level, Component.m_237113_("Live Flood enabled in "
                + level.m_46472_().m_135782_() + ": " + materialName(settings) + " below Y=" + height
                + " (highest layer " + (height - 1) + "). Fast surface-first filling within "
                + settings.quickRadius + " blocks of each player; slow upward filling elsewhere when idle. New chunks flood when loaded. Previously scanned air stays dry. "
                + (lowering ? "Tracked flood blocks above the new level will be removed as chunks are processed. " : "")
                + "/flood stop pauses all work."));
        return 1;
    }

    static String materialName(FloodSettings settings) {
        // Returns the block registry key of the fill state's block as a string; the help text
        // names minecraft:water as the default.
        return BuiltInRegistries.f_256975_.m_7981_(settings.fill.m_60734_()).toString();
    }

    /**
     * IDs missing from the block registry, and blocks whose default state passes m_60795_, return
     * 0 and leave the settings untouched.
     */
    private int material(CommandSourceStack source, ResourceLocation id) {
        if (!BuiltInRegistries.f_256975_.m_7804_(id)) {
            source.m_81352_(Component.m_237113_("Unknown block: " + id));
            return 0;
        }

        BlockState fill = BuiltInRegistries.f_256975_.m_7745_(id).m_49966_();
        if (fill.m_60795_()) {
            source.m_81352_(Component.m_237113_("Choose a non-air block. To drain the flood, lower /flood <Y>."));
            return 0;
        }

        FloodSettings settings = FloodSettings.get(source.m_81372_());
        // The states are compared by reference. When the new state matches the current fill, no
        // counter moves and only the message is sent. revision is bumped only when already above
        // 0, so choosing a material before any height keeps the no-height state that toggle,
        // rescan and schedule check for.
        if (settings.fill != fill) {
            settings.fill = fill;
            settings.maintenanceRevision++;
            if (settings.revision > 0L) settings.revision++;
            settings.m_77762_();
            // A paused flood keeps its queues as they are; resuming it through toggle resets the
            // queue, which then uses the new material.
            if (settings.enabled) worker(source.m_81372_()).resetQueue(settings);
        }
        feedback(source, () -> Component.m_237113_("Flood material: " + id + (settings.layers
                ? ". Layers ON: existing layers stay; future filling uses this block. "
                : ". Layers OFF: future fills and tracked existing flood blocks use this block. ")
                + (settings.enabled ? "Replacement runs gradually in loaded chunks."
                : "Replacement waits until flooding is resumed.")
                + " Drained air and untracked terrain/liquids are preserved."), true);
        return 1;
    }

    /**
     * A null enabled, from /flood layers with no word, only reports the current setting. Setting
     * the value it already has changes nothing. A real change bumps maintenanceRevision, not
     * revision.
     */
    private int layers(CommandSourceStack source, Boolean enabled) {
        FloodSettings settings = FloodSettings.get(source.m_81372_());
        if (enabled != null && settings.layers != enabled) {
            settings.layers = enabled;
            settings.maintenanceRevision++;
            settings.m_77762_();
            if (settings.enabled) worker(source.m_81372_()).resetQueue(settings);
        }
        feedback(source, () -> Component.m_237113_("Flood layers: " + (settings.layers
                ? "ON. Material changes keep existing layers and affect future filling."
                : "OFF (default). Tracked existing flood blocks gradually change to " + materialName(settings) + ".")), false);
        return 1;
    }

    /**
     * Works like layers, but a real change bumps biomeGeneration instead of a block revision
     * counter.
     */
    private int biomes(CommandSourceStack source, Boolean enabled) {
        FloodSettings settings = FloodSettings.get(source.m_81372_());
        if (enabled != null && settings.biomes != enabled) {
            settings.biomes = enabled;
            settings.biomeGeneration++;
            settings.m_77762_();
            if (settings.enabled) worker(source.m_81372_()).resetQueue(settings);
        }
        feedback(source, () -> Component.m_237113_("Flood biome cleanup: " + (settings.biomes
                ? "ON (default). Water depth selects river/ocean/deep-ocean biomes after all block work is idle."
                : "OFF. Previously tracked biome changes restore gradually when block work is idle.")
                + " This setting saves with the world; paused floods wait until resumed."), false);
        return 1;
    }

    /**
     * Stopping is always allowed, while resuming needs a height (revision above 0). Both
     * directions restart lastDayTime from now, but only resuming resets the queue.
     */
    private int toggle(CommandSourceStack source, boolean enabled) {
        FloodSettings settings = FloodSettings.get(source.m_81372_());
        if (enabled && settings.revision == 0L) {
            source.m_81352_(Component.m_237113_("Choose a height first: /flood <Y>"));
            return 0;
        }
        settings.enabled = enabled;
        settings.lastDayTime = dayTime(source);
        settings.m_77762_();
        if (enabled) worker(source.m_81372_()).resetQueue(settings);
        feedback(source, () -> Component.m_237113_(enabled
                ? "Flooding resumed; any enabled schedule resumes its saved countdown."
                : "Flooding and its schedule paused. Blocks already placed remain."), true);
        return 1;
    }

    /**
     * The argument range 128..65536 is enforced by the command. The value is stored and m_77762_
     * is called without resetting the queue.
     */
    private int speed(CommandSourceStack source, int speed) {
        FloodSettings settings = FloodSettings.get(source.m_81372_());
        settings.speed = speed;
        settings.m_77762_();
        feedback(source, () -> Component.m_237113_("Flood speed: up to " + speed
                + " background block checks/tick, within a 2 ms background budget. Nearby fast work has priority."), true);
        return 1;
    }

    /**
     * Needs a height first. It then bumps revision and rescanGeneration, forces flooding on even
     * if it was stopped, restarts lastDayTime and resets the queue.
     */
    private int rescan(CommandSourceStack source) {
        FloodSettings settings = FloodSettings.get(source.m_81372_());
        if (settings.revision == 0L) {
            source.m_81352_(Component.m_237113_("Choose a height first: /flood <Y>"));
            return 0;
        }
        settings.revision++;
        settings.rescanGeneration++;
        settings.enabled = true;
        settings.lastDayTime = dayTime(source);
        settings.m_77762_();
        worker(source.m_81372_()).resetQueue(settings);
        feedback(source, () -> Component.m_237113_("New flood pass started. Loaded chunks rescan now; other chunks rescan when loaded."), true);
        return 1;
    }

    /**
     * Calling worker here creates one if the level had none. The message reads queue sizes and the
     * changed counter from that worker, ends with the schedule description on a new line, and is
     * not broadcast to admins.
     */
    private int status(CommandSourceStack source) {
        FloodSettings settings = FloodSettings.get(source.m_81372_());
        FloodWorker worker = worker(source.m_81372_());
        feedback(source, () -> Component.m_237113_("Live Flood in "
                + source.m_81372_().m_46472_().m_135782_() + ": "
                + (settings.enabled ? "running" : "stopped")
                + (settings.revision == 0L ? "; no height set" : "; below Y=" + settings.height)
                + "; mode fast nearby / slow background"
                + "; material " + materialName(settings)
                + "; layers " + (settings.layers ? "on" : "off")
                + "; biomes " + (settings.biomes ? "on" : "off")
                + "; speed " + settings.speed
                + "; queued chunks " + worker.queue.size()
                + "; quick radius " + settings.quickRadius + " blocks"
                + "; cleanup chunks " + worker.cleanupQueue.size()
                + "; background chunks " + worker.backgroundQueue.size()
                + "; replacement/removal chunks " + worker.maintenanceQueue.size()
                + "; biome chunks " + worker.biomes.queue.size()
                + "; blocks changed " + worker.changed + " this session/pass."
                + "\n" + scheduleDescription(settings)), false);
        return 1;
    }

    /**
     * Reads the same source as the tick loop's dayTime, m_129783_ of the server, so command
     * timestamps and schedule checks use one clock.
     */
    private static long dayTime(CommandSourceStack source) {
        return source.m_81377_().m_129783_().m_46468_();
    }

    /**
     * Permission gate for every branch that changes settings; it passes 2 to m_6761_.
     */
    private static boolean canManage(CommandSourceStack source) {
        return source.m_6761_(2);
    }

    static void announce(ServerLevel level, Component message) {
        // Broadcast to every player on the server.
        level.m_7654_().m_6846_().m_240416_(message, false);
    }

    /**
     * message.get() is called for the direct send to the player, and the same supplier is then
     * handed to m_288197_ together with the admin-broadcast flag.
     */
    private static void feedback(CommandSourceStack source, Supplier<Component> message, boolean broadcastAdmins) {
        // When the game rule suppresses command feedback, the issuing player
        // still gets the message directly.
        if (!source.m_81372_().m_46469_().m_46207_(GameRules.f_46144_)
                && source.m_81373_() instanceof ServerPlayer player) {
            player.m_213846_(message.get());
        }
        source.m_288197_(message, broadcastAdmins);
    }

    /**
     * Shows only the schedule part of status, and only to the source.
     */
    private int countdown(CommandSourceStack source) {
        FloodSettings settings = FloodSettings.get(source.m_81372_());
        feedback(source, () -> Component.m_237113_(scheduleDescription(settings)), false);
        return 1;
    }

    /**
     * A null mode keeps the saved scheduleFillMode.
     */
    private int schedule(CommandSourceStack source, int days, int rise) {
        return schedule(source, days, rise, null);
    }

    /**
     * Builds one mode word, either directly under /flood schedule or after <days> <blocks>. With
     * custom false it uses 10 days and 10 blocks, otherwise the parsed arguments. quick, normal
     * and topdown pass modes 2, 0 and 1. Only mode 2 gets a trailing radius argument, which is
     * applied after a successful schedule.
     */
    private LiteralArgumentBuilder<CommandSourceStack> scheduleModeOption(
            String name, int mode, boolean custom) {
        LiteralArgumentBuilder<CommandSourceStack> option = Commands.m_82127_(name)
                .executes(context -> schedule(context.getSource(),
                custom ? IntegerArgumentType.getInteger(context, "days") : 10,
                custom ? IntegerArgumentType.getInteger(context, "blocks") : 10,
                mode));
        if (mode == 2) {
            option.then(Commands.m_82129_("radius", IntegerArgumentType.integer(16, 512))
                    .executes(context -> {
                        int result = schedule(context.getSource(),
                                custom ? IntegerArgumentType.getInteger(context, "days") : 10,
                                custom ? IntegerArgumentType.getInteger(context, "blocks") : 10,
                                mode);
                        if (result == 1) radius(context.getSource(), IntegerArgumentType.getInteger(context, "radius"));
                        return result;
                    }));
        }
        return option;
    }

    /**
     * An explicit mode is saved first. applyScheduleMode then runs before configureSchedule
     * receives the days, the rise and the current day time, and the worker queue is reset
     * afterwards.
     */
    private int schedule(CommandSourceStack source, int days, int rise, Integer mode) {
        ServerLevel level = source.m_81372_();
        FloodSettings settings = FloodSettings.get(level);
        // A revision of 0 means no height was ever set, so there is no starting level to rise
        // from.
        if (settings.revision == 0L) {
            source.m_81352_(Component.m_237113_("Set the starting water level first: /flood <Y>, then /flood schedule [days] [blocks]."));
            return 0;
        }
        // A flood already at or above m_151558_ cannot rise: with an upper bound of 320, a flood
        // at Y=320 is refused.
        if (settings.height >= level.m_151558_()) {
            source.m_81352_(Component.m_237113_("The flood is already at this dimension's maximum height. Choose a lower starting Y first."));
            return 0;
        }

        if (mode != null) settings.scheduleFillMode = mode;
        settings.applyScheduleMode();
        settings.configureSchedule(days, rise, dayTime(source));
        worker(level).resetQueue(settings);
        feedback(source, () -> Component.m_237113_("Automatic rises enabled: +" + rise + " blocks every "
                + days + " Minecraft days, starting from below Y=" + settings.height
                + ". First rise in " + days + " days. Fill mode: " + scheduleModeName(settings)
                + ". Sleeping advances the countdown; progress saves with your world."), true);
        return 1;
    }

    /**
     * Needs an already configured schedule, and resuming also needs a height below m_151558_.
     * Resuming turns flooding itself on and resets the queue, while pausing leaves flooding as it
     * is. lastDayTime restarts in both cases.
     */
    private int scheduleToggle(CommandSourceStack source, boolean enabled) {
        FloodSettings settings = FloodSettings.get(source.m_81372_());
        if (!settings.scheduleConfigured) {
            source.m_81352_(Component.m_237113_("No schedule configured. Use /flood schedule, or /flood schedule <days> <blocks>."));
            return 0;
        }
        if (enabled && settings.height >= source.m_81372_().m_151558_()) {
            source.m_81352_(Component.m_237113_("World height limit reached. Choose a lower flood height before resuming."));
            return 0;
        }

        settings.scheduleEnabled = enabled;
        settings.lastDayTime = dayTime(source);
        if (enabled) {
            settings.enabled = true;
            worker(source.m_81372_()).resetQueue(settings);
        }
        settings.m_77762_();
        feedback(source, () -> Component.m_237113_(enabled
                ? "Automatic rises resumed with the saved countdown."
                : "Automatic rises paused; the countdown is saved. Flooding continues at the current level."), true);
        return 1;
    }

    /**
     * Produces one of three texts: not configured, finished, or the running/paused summary with
     * the countdown.
     */
    private static String scheduleDescription(FloodSettings settings) {
        if (!settings.scheduleConfigured) {
            return "Automatic rises: not configured. /flood schedule enables +10 blocks every 10 days.";
        }
        // A schedule that is off with zero ticks left reads as finished; one that is off with
        // ticks remaining falls through and is shown as paused.
        if (!settings.scheduleEnabled && settings.remainingTicks == 0L) {
            return "Automatic rises finished: world height limit reached.";
        }
        // Shown as running only when both flooding and the schedule are enabled; any other
        // combination reads as paused.
        return "Automatic rises: " + (settings.enabled && settings.scheduleEnabled ? "running" : "paused")
                + "; +" + settings.riseBlocks + " blocks every " + settings.intervalDays
                + " Minecraft days; fill mode " + scheduleModeName(settings)
                + "; next rise in " + daysRemaining(settings) + " days ("
                + settings.remainingTicks + " ticks).";
    }

    /**
     * Gives the same text for every scheduleFillMode; only the current quick radius changes it.
     */
    private static String scheduleModeName(FloodSettings settings) {
        return "fast nearby (radius " + settings.quickRadius + " blocks), slow background";
    }

    /**
     * Divides as double and formats with two decimals in Locale.ROOT, so the separator is always a
     * dot. remainingTicks equal to one and a half days' worth of TICKS_PER_DAY prints 1.50.
     */
    private static String daysRemaining(FloodSettings settings) {
        return String.format(Locale.ROOT, "%.2f", settings.remainingTicks / (double) FloodSettings.TICKS_PER_DAY);
    }

    /**
     * Each line is sent as its own feedback message to the source and is never broadcast to
     * admins; the lambda captures that iteration's line.
     */
    private int help(CommandSourceStack source) {
        String[] lines = {
                "Live Flood commands (Minecraft 1.20.1)",
                "/flood <Y> [radius] - fast surface-first filling nearby; slow upward filling across other loaded chunks when idle.",
                "/flood here [radius] - use your feet's Y, rounded down, so the highest water layer is just below you.",
                "/flood <block ID> or /flood material <block ID> - save the material; gradually replace tracked flood blocks too. Default minecraft:water.",
                "/flood layers [on|off] - preserve old materials when ON; replace them when OFF (default). Saves with the world.",
                "/flood biomes [on|off] - last-priority water-depth biome cleanup; ON by default. OFF gradually restores tracked biome edits.",
                "Lowering /flood <Y> or /flood here removes tracked flood blocks above the new level. Scheduled rises preserve drained air.",
                "/flood radius <16-512> - set fast radius in blocks around each player; default 60.",
                "/flood schedule - enable the default: +10 blocks every 10 Minecraft days.",
                "/flood schedule <days> <blocks> [radius] - set interval, rise amount, optional fast radius; restart countdown.",
                "/flood schedule off - pause automatic rises and preserve the countdown.",
                "/flood schedule resume - resume automatic rises with the saved countdown.",
                "/flood countdown - show Minecraft days remaining until the next rise.",
                "/flood schedule status, /flood status, or /flood - show progress and time until the next rise.",
                "/flood stop - pause filling, replacement, removal and countdown; existing blocks remain.",
                "/flood resume - resume flooding and any enabled schedule.",
                "/flood speed <128-65536> - background block checks/tick; default 2048.",
                "/flood rescan - refill newly created air in previously completed chunks.",
                "/livefloodhelp or /flood help - show this list.",
                "Schedules save per world/dimension. Sleeping counts; offline time doesn't. Changing floods needs cheats or OP."
        };
        for (String line : lines) {
            feedback(source, () -> Component.m_237113_(line), false);
        }
        return 1;
    }
}

/*
 * Connects the mod's event handlers and command handlers to a set of modules that it builds once
 * in its constructor, so all of them share the same config, timer, cleanup and death-drop state.
 * Each server tick first drops expired death-drop protections. Then the tick either advances a
 * running cleanup or advances the timer, which can warn, count down or start an automatic cleanup.
 * Commands return 1 on success and 0 on failure, and report their outcome through the message
 * module. Manual and automatic cleanups run through the same cleanup module, which accepts only
 * one run at a time.
 */
package com.zenravan.cleanmaid;

import com.zenravan.cleanmaid.cleanup.CleanupModule;
import com.zenravan.cleanmaid.command.CommandModule;
import com.zenravan.cleanmaid.config.CleanMaidConfigSpec;
import com.zenravan.cleanmaid.config.ConfigModule;
import com.zenravan.cleanmaid.config.ConfigReloadResult;
import com.zenravan.cleanmaid.config.RuntimeConfig;
import com.zenravan.cleanmaid.data.CleanOptions;
import com.zenravan.cleanmaid.data.CleanResult;
import com.zenravan.cleanmaid.easteregg.CleanMaidEasterEggs;
import com.zenravan.cleanmaid.filter.DimensionFilterModule;
import com.zenravan.cleanmaid.filter.ItemFilterModule;
import com.zenravan.cleanmaid.message.MessageModule;
import com.zenravan.cleanmaid.protection.DeathDropProtectionModule;
import com.zenravan.cleanmaid.protection.ProtectionModule;
import com.zenravan.cleanmaid.sound.SoundModule;
import com.zenravan.cleanmaid.status.StatusModule;
import com.zenravan.cleanmaid.timer.TimerModule;
import com.zenravan.cleanmaid.timer.TimerSignal;

import java.util.Set;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.item.ItemEntity;
import net.neoforged.fml.event.config.ModConfigEvent;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.living.LivingDropsEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

import org.slf4j.Logger;

public final class CleanMaidController {
    private final Logger logger;
    private final ConfigModule configModule;
    private final CommandModule commandModule;
    private final TimerModule timerModule;
    private final CleanupModule cleanupModule;
    private final MessageModule messageModule;
    private final SoundModule soundModule;
    private final StatusModule statusModule;
    private final DeathDropProtectionModule deathDropProtectionModule;

    /**
     * Filter and protection modules are local because only the cleanup chain needs them. The
     * death-drop module is also kept as a field, because the same instance is both written here
     * and read by the protection module.
     */
    public CleanMaidController(Logger logger) {
        this.logger = logger;
        this.configModule = new ConfigModule(logger);
        this.commandModule = new CommandModule();
        this.timerModule = new TimerModule();
        this.messageModule = new MessageModule();
        this.soundModule = new SoundModule();
        this.statusModule = new StatusModule();

        DimensionFilterModule dimensionFilterModule = new DimensionFilterModule();
        ItemFilterModule itemFilterModule = new ItemFilterModule();
        this.deathDropProtectionModule = new DeathDropProtectionModule();
        // The same item filter instance is passed to both protection and cleanup, so they judge
        // items by one set of rules.
        ProtectionModule protectionModule = new ProtectionModule(itemFilterModule, deathDropProtectionModule);
        this.cleanupModule = new CleanupModule(dimensionFilterModule, itemFilterModule, protectionModule);
        // Initialization runs last, after every module that reads config has been built.
        this.configModule.initialize();
    }

    public void onRegisterCommands(RegisterCommandsEvent event) {
        commandModule.register(event, this, configModule);
    }

    public void onServerTick(ServerTickEvent.Post event) {
        MinecraftServer server = event.getServer();
        RuntimeConfig config = configModule.config();
        // Expiry is checked against overworld game time on every tick, the same clock
        // onLivingDrops uses to stamp protections.
        deathDropProtectionModule.cleanupExpired(server.overworld().getGameTime());

        // While a cleanup runs, the timer is not ticked, so no warning, countdown or second
        // cleanup can start mid-run.
        if (cleanupModule.isCleaning()) {
            // The options are read before tickCleanup, because finishing a run clears the module's
            // stored options, and the reset check below needs them.
            CleanOptions activeOptions = cleanupModule.currentOptions();
            CleanResult result = cleanupModule.tickCleanup(server);
            // A null result means the run is still in progress. Only the tick that finishes it
            // broadcasts and grants the advancement.
            if (result != null) {
                messageModule.broadcastCleaned(server, config, result);
                CleanMaidEasterEggs.tryGrantNineColorCleanupAdvancement(server, config, result);
                if (activeOptions != null && activeOptions.resetTimer()) {
                    timerModule.reset();
                }
            }
            return;
        }

        // The timer is consulted only when idle. Any signal type not listed is ignored.
        TimerSignal signal = timerModule.tick(config);
        switch (signal.type()) {
            case WARNING -> {
                messageModule.broadcastWarning(server, config, signal.remainingSeconds());
                soundModule.playWarning(server, config);
            }
            case COUNTDOWN -> messageModule.broadcastCountdown(server, config, signal.remainingSeconds());
            case CLEAN -> startAutomaticCleanup(server, config);
            default -> {
            }
        }
    }

    /**
     * A dead player's drops are protected until the overworld game time plus the configured
     * protection window, so they are not cleared before the player can return for them.
     */
    public void onLivingDrops(LivingDropsEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) {
            // Seconds are converted to game ticks at 20 per second. For example, a 60-second
            // window on game time 5000 expires at 6200.
            long expiresAt = player.server.overworld().getGameTime()
                    + configModule.config().protection().playerDeathDropProtectionSeconds() * 20L;
            // Every dropped item entity from the death gets the same expiry, keyed by its UUID.
            for (ItemEntity drop : event.getDrops()) {
                deathDropProtectionModule.protect(drop.getUUID(), expiresAt);
            }
        }
    }

    public void onConfigLoading(ModConfigEvent.Loading event) {
        // Only configs built from this mod's spec trigger a reload. Comparison is by identity.
        if (event.getConfig().getSpec() == CleanMaidConfigSpec.SPEC) {
            configModule.reload();
        }
    }

    public void onConfigReloading(ModConfigEvent.Reloading event) {
        if (event.getConfig().getSpec() == CleanMaidConfigSpec.SPEC) {
            configModule.reload();
        }
    }

    public int handleClean(CommandSourceStack source, CleanOptions options) {
        // This early check avoids building tagged options when a run is already active.
        // startCleanup repeats the check and can still refuse.
        if (cleanupModule.isCleaning()) {
            messageModule.sendAlreadyCleaning(source);
            return 0;
        }
        RuntimeConfig config = configModule.config();
        ServerPlayer player = source.getPlayer();
        // The command sender's UUID is attached so the finished result can name who started it.
        // Console or non-player sources attach null.
        CleanOptions trackedOptions = options.withSourcePlayer(player == null ? null : player.getUUID());
        boolean started = cleanupModule.startCleanup(source.getServer(), trackedOptions, config);
        if (!started) {
            messageModule.sendAlreadyCleaning(source);
            return 0;
        }
        messageModule.sendStarted(source);
        return 1;
    }

    public int handleReload(CommandSourceStack source) {
        ConfigReloadResult result = configModule.reload();
        // Config is read after the reload, so the reply reflects whatever config is now active,
        // even if the reload failed.
        RuntimeConfig config = configModule.config();
        messageModule.sendReloadResult(source, config, result.success());
        return result.success() ? 1 : 0;
    }

    public int handleHelp(CommandSourceStack source) {
        messageModule.sendHelp(source);
        return 1;
    }

    public int handleSet(CommandSourceStack source, String key, String value) {
        ConfigReloadResult result = configModule.setServerValue(key, value);
        messageModule.sendCommandResult(source, result.success(), result.message());
        return result.success() ? 1 : 0;
    }

    public int handleDimensionList(CommandSourceStack source, String listName, String action, String dimensionId) {
        ConfigReloadResult result = configModule.updateDimensionList(source.getServer(), listName, action, dimensionId);
        messageModule.sendCommandResult(source, result.success(), result.message());
        return result.success() ? 1 : 0;
    }

    public int handleDimensionListDisplay(CommandSourceStack source, String listName) {
        Set<ResourceLocation> dimensions = configModule.configuredDimensions(listName);
        messageModule.sendResourceList(source, "Dimension " + listName, dimensions);
        return 1;
    }

    public int handleItemList(CommandSourceStack source, String listName, String action, String itemId) {
        ConfigReloadResult result = configModule.updateItemList(listName, action, itemId);
        messageModule.sendCommandResult(source, result.success(), result.message());
        return result.success() ? 1 : 0;
    }

    public int handleItemListDisplay(CommandSourceStack source, String listName) {
        Set<ResourceLocation> items = configModule.configuredItems(listName);
        messageModule.sendResourceList(source, "Item " + listName, items);
        return 1;
    }

    public int handleCommandError(CommandSourceStack source, RuntimeException exception) {
        messageModule.sendCommandResult(source, false, exception.getMessage());
        return 0;
    }

    public int handleCcbArgumentError(CommandSourceStack source) {
        messageModule.sendCommandResult(source, false, "/ccb 不支持参数。请使用 /ccb 或 /cleanmaid clean。");
        return 0;
    }

    public int handleEasterEggDebug(CommandSourceStack source, String value) {
        RuntimeConfig config = configModule.config();
        // The debug subcommand is refused unless the general debug flag is on.
        if (!config.general().debug()) {
            messageModule.sendCommandResult(source, false, "This command is only available in debug mode.");
            return 0;
        }
        return CleanMaidEasterEggs.runDebug(
                source,
                config,
                value,
                messageModule.createCleanupSuffix(config, 252, 1340L),
                component -> messageModule.sendConfiguredCommandMessage(source, config, component)
        );
    }

    public int handleStatus(CommandSourceStack source) {
        statusModule.sendStatus(source, configModule.config(), timerModule, cleanupModule.status());
        return 1;
    }

    private void startAutomaticCleanup(MinecraftServer server, RuntimeConfig config) {
        // An automatic run resets the timer as soon as it starts. If the start is refused because
        // a run is active, the timer is left as it is.
        if (cleanupModule.startCleanup(server, CleanOptions.automatic(), config)) {
            timerModule.reset();
        } else {
            logger.debug("Skipped automatic CleanMaid cleanup because another cleanup is running");
        }
    }
}

/*
 * Reports the mod's settings and cleanup progress to a command sender as a sequence of colored
 * chat lines. sendStatus reads the runtime config, asks the timer for the seconds left and reads
 * the cleanup status. Every line goes through one private helper. The list sizes shown are entry
 * counts, printed whether or not each list is enabled.
 */
package com.zenravan.cleanmaid.status;

import com.zenravan.cleanmaid.cleanup.CleanupStatus;
import com.zenravan.cleanmaid.config.RuntimeConfig;
import com.zenravan.cleanmaid.timer.TimerModule;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;

public final class StatusModule {
    public void sendStatus(CommandSourceStack source, RuntimeConfig config, TimerModule timerModule, CleanupStatus status) {
        // The heading is green, settings are white and a running cleanup is yellow, so an active
        // run stands out.
        send(source, "CleanMaid status", ChatFormatting.GREEN);
        send(source, "Enabled: " + config.general().enabled(), ChatFormatting.WHITE);
        send(source, "Interval: " + config.general().intervalSeconds() + "s", ChatFormatting.WHITE);
        // Remaining is derived from the timer's own tick counter, not from the config alone. With
        // a 300-second interval and 1210 ticks elapsed, 4790 ticks remain and it shows 240s.
        send(source, "Remaining: " + timerModule.remainingSeconds(config) + "s", ChatFormatting.WHITE);
        send(source, "Debug: " + config.general().debug(), ChatFormatting.WHITE);
        send(source, "Max items per batch: " + config.general().maxItemsPerBatch(), ChatFormatting.WHITE);
        send(source, "Dimension blacklist: enabled=" + config.blackWhiteFilter().dimensionBlacklistEnable() + ", entries=" + config.dimensionBlacklist().size(), ChatFormatting.WHITE);
        send(source, "Dimension whitelist: enabled=" + config.blackWhiteFilter().dimensionWhitelistEnable() + ", entries=" + config.dimensionWhitelist().size(), ChatFormatting.WHITE);
        // Targets appear as one line of flags, one per kind of entity the cleaner may remove.
        send(source, "Targets: item=" + config.targets().cleanItemEntities()
                + ", xp=" + config.targets().cleanExperienceOrbs()
                + ", arrow=" + config.targets().cleanArrows()
                + ", trident=" + config.targets().cleanTridents()
                + ", snowball=" + config.targets().cleanSnowballs()
                + ", egg=" + config.targets().cleanEggs(), ChatFormatting.WHITE);
        send(source, "Item blacklist: enabled=" + config.blackWhiteFilter().itemBlacklistEnable() + ", entries=" + config.itemBlacklist().size(), ChatFormatting.WHITE);
        send(source, "Item whitelist: enabled=" + config.blackWhiteFilter().itemWhitelistEnable() + ", entries=" + config.itemWhitelist().size(), ChatFormatting.WHITE);
        send(source, "Protection: namedItems=" + config.protection().protectNamedItems()
                + ", customNameEntities=" + config.protection().protectCustomNameEntities()
                + ", deathDrops=" + config.protection().protectPlayerDeathDrops()
                + ", minItemAge=" + config.protection().minimumItemAgeSeconds() + "s", ChatFormatting.WHITE);
        send(source, "Display: actionbar=" + config.display().useActionbar() + ", chat=" + config.display().useChat(), ChatFormatting.WHITE);
        // Progress lines are shown only while a cleanup is running; otherwise a single idle line
        // replaces them.
        if (status.cleaning()) {
            send(source, "Cleanup: running", ChatFormatting.YELLOW);
            send(source, "Current dimension: " + status.currentDimension(), ChatFormatting.WHITE);
            send(source, "Current target: " + status.currentTarget(), ChatFormatting.WHITE);
            send(source, "Removed: " + status.removedCount(), ChatFormatting.WHITE);
            send(source, "Elapsed: " + status.elapsedMillis() + "ms", ChatFormatting.WHITE);
        } else {
            send(source, "Cleanup: idle", ChatFormatting.WHITE);
        }
    }

    private void send(CommandSourceStack source, String message, ChatFormatting color) {
        // The message is wrapped in a supplier as sendSuccess expects. The false argument stops
        // the feedback from being broadcast to other operators.
        source.sendSuccess(() -> Component.literal(message).withStyle(color), false);
    }
}

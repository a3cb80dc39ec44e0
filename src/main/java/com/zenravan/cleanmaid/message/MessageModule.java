/*
 * Turns config templates and cleanup results into chat components and sends them either to every
 * online player or back to a command source. Templates go through format, which substitutes
 * placeholders from a MessageContext and then applies one color chosen by inline tags. Broadcasts
 * honor the actionbar and chat display flags independently, while command replies use the source's
 * success or failure channels. Before broadcasting a cleanup, the easter egg module may replace
 * the templated text.
 */
package com.zenravan.cleanmaid.message;

import com.zenravan.cleanmaid.config.RuntimeConfig;
import com.zenravan.cleanmaid.data.CleanResult;
import com.zenravan.cleanmaid.data.MessageContext;
import com.zenravan.cleanmaid.easteregg.CleanMaidEasterEggs;

import java.util.Collection;
import java.util.Locale;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;

public final class MessageModule {
	public void broadcastWarning(MinecraftServer server, RuntimeConfig config, int seconds) {
		MessageContext context = MessageContext.time(seconds, config.general().intervalSeconds(), config.general().enabled());
		broadcast(server, config, format(config.messages().warning(), context));
	}

	public void broadcastCountdown(MinecraftServer server, RuntimeConfig config, int seconds) {
		MessageContext context = MessageContext.time(seconds, config.general().intervalSeconds(), config.general().enabled());
		broadcast(server, config, format(config.messages().countdown(), context));
	}

	public void broadcastCleaned(MinecraftServer server, RuntimeConfig config, CleanResult result) {
		// Zero-item cleanups are silent unless broadcastWhenZero is set.
		if (result.removedCount() == 0 && !config.general().broadcastWhenZero()) {
			return;
		}
		// A result whose message is exactly "manual" uses the manual template; any other message,
		// including null, uses the automatic one.
		String template = "manual".equals(result.message()) ? config.messages().manualCleaned() : config.messages().cleaned();
		MessageContext context = MessageContext.result(result.removedCount(),
				result.dimensionId() == null ? "" : result.dimensionId().toString(),
				result.targetId() == null ? "" : result.targetId().toString(),
				config.general().intervalSeconds(),
				config.general().enabled(),
				result.durationMillis());
		// The suffix is built eagerly for the easter egg module, whose message replaces the
		// template entirely on a successful roll; orElseGet formats the template only when no
		// easter egg message is produced.
		Component message = CleanMaidEasterEggs.maybeCreateCleanupEasterEggMessage(
				config,
				result,
				RandomSource.createNewThreadLocalInstance(),
				createCleanupSuffix(config, result.removedCount(), result.durationMillis()))
				.orElseGet(() -> format(template, context));
		broadcast(server, config, message);
	}

	public void sendReloadResult(CommandSourceStack source, RuntimeConfig config, boolean success) {
		String template = success ? config.messages().reloadSuccess() : config.messages().reloadFailed();
		// Reload templates get a time of 0, so {time} renders as "0".
		Component component = format(template, MessageContext.time(0, config.general().intervalSeconds(), config.general().enabled()));
		if (success) {
			source.sendSuccess(() -> component, false);
		} else {
			source.sendFailure(component);
		}
	}

	public void sendAlreadyCleaning(CommandSourceStack source) {
		source.sendFailure(Component.literal("CleanMaid is already cleaning."));
	}

	public void sendStarted(CommandSourceStack source) {
		source.sendSuccess(() -> Component.literal("CleanMaid cleanup started."), false);
	}

	public void sendCommandResult(CommandSourceStack source, boolean success, String message) {
		Component component = Component.literal(message).withStyle(success ? ChatFormatting.GREEN : ChatFormatting.RED);
		if (success) {
			source.sendSuccess(() -> component, false);
		} else {
			source.sendFailure(component);
		}
	}

	public void sendStatusLine(CommandSourceStack source, Component component) {
		source.sendSuccess(() -> component, false);
	}

	/**
	 * Sends a header and then one feedback line per value; an empty collection gets a single
	 * notice instead.
	 */
	public void sendResourceList(CommandSourceStack source, String title, Collection<ResourceLocation> values) {
		if (values.isEmpty()) {
			source.sendSuccess(() -> Component.literal(title + " list is empty.").withStyle(ChatFormatting.YELLOW), false);
			return;
		}
		source.sendSuccess(() -> Component.literal(title + ":").withStyle(ChatFormatting.GREEN), false);
		for (ResourceLocation value : values) {
			source.sendSuccess(() -> Component.literal(value.toString()).withStyle(ChatFormatting.WHITE), false);
		}
	}

	/**
	 * Locale.ROOT keeps a dot decimal separator: 42 items in 1350 ms yields "Cleared 42 dropped
	 * items in 1.35s.", colored by the tags in the cleaned template.
	 */
	public Component createCleanupSuffix(RuntimeConfig config, int removedCount, long durationMillis) {
		return Component.literal(String.format(Locale.ROOT, "Cleared %d dropped items in %.2fs.",
				removedCount,
				durationMillis / 1000.0D))
				.withStyle(colorFromTemplate(config.messages().cleaned()));
	}

	public void sendHelp(CommandSourceStack source) {
		source.sendSuccess(() -> Component.literal("CleanMaid commands").withStyle(ChatFormatting.GREEN), false);
		sendHelpLine(source, "/cleanmaid clean - run cleanup");
		sendHelpLine(source, "/ccb - run cleanup");
		sendHelpLine(source, "/cleanmaid set <key> <value>");
		sendHelpLine(source, "/cleanmaid item blacklist add/remove/list <item>");
		sendHelpLine(source, "/cleanmaid item whitelist add/remove/list <item>");
		sendHelpLine(source, "/cleanmaid dimension blacklist add/remove/list <dimension>");
		sendHelpLine(source, "/cleanmaid dimension whitelist add/remove/list <dimension>");
		sendHelpLine(source, "blacklist = must clean");
		sendHelpLine(source, "whitelist = protected");
	}

	/**
	 * Falls back to command feedback when the source is not a player or both display channels are
	 * off, so a reply is still sent.
	 */
	public void sendConfiguredCommandMessage(CommandSourceStack source, RuntimeConfig config, Component component) {
		ServerPlayer player = source.getPlayer();
		boolean sent = false;
		if (player != null) {
			if (config.display().useActionbar()) {
				player.displayClientMessage(component, true);
				sent = true;
			}
			if (config.display().useChat()) {
				player.sendSystemMessage(component);
				sent = true;
			}
		}
		if (!sent) {
			source.sendSuccess(() -> component, false);
		}
	}

	private void sendHelpLine(CommandSourceStack source, String text) {
		source.sendSuccess(() -> Component.literal(text).withStyle(ChatFormatting.WHITE), false);
	}

	/**
	 * With both channels disabled no player receives anything; with both enabled each player gets
	 * the message once per channel.
	 */
	private void broadcast(MinecraftServer server, RuntimeConfig config, Component component) {
		for (ServerPlayer player : server.getPlayerList().getPlayers()) {
			if (config.display().useActionbar()) {
				player.displayClientMessage(component, true);
			}
			if (config.display().useChat()) {
				player.sendSystemMessage(component);
			}
		}
	}

	/**
	 * Placeholders are replaced first, then color tags are read and stripped; the last matching
	 * tag checked wins, so text with both <red> and <yellow> is yellow, and <white> is only
	 * stripped. For example "<green>Removed {count}" with count 5 becomes green "Removed 5".
	 */
	private Component format(String template, MessageContext context) {
		String text = template
				.replace("{time}", Integer.toString(context.time()))
				.replace("{count}", Integer.toString(context.count()))
				.replace("{dimension}", context.dimension())
				.replace("{target}", context.target())
				.replace("{interval}", Integer.toString(context.interval()))
				.replace("{enabled}", Boolean.toString(context.enabled()))
				.replace("{duration_ms}", Long.toString(context.durationMs()))
				.replace("{duration}", String.format(Locale.ROOT, "%.2f", context.duration()));
		ChatFormatting color = ChatFormatting.WHITE;
		color = colorFromTag(text, "<red>", ChatFormatting.RED, color);
		color = colorFromTag(text, "<green>", ChatFormatting.GREEN, color);
		color = colorFromTag(text, "<yellow>", ChatFormatting.YELLOW, color);
		text = text
				.replace("<red>", "")
				.replace("<green>", "")
				.replace("<yellow>", "")
				.replace("<white>", "");
		return Component.literal(text).withStyle(color);
	}

	/**
	 * Same precedence as format, except <white> is checked last and overrides the other tags, so a
	 * template containing it always yields white.
	 */
	private ChatFormatting colorFromTemplate(String text) {
		ChatFormatting color = ChatFormatting.WHITE;
		color = colorFromTag(text, "<red>", ChatFormatting.RED, color);
		color = colorFromTag(text, "<green>", ChatFormatting.GREEN, color);
		color = colorFromTag(text, "<yellow>", ChatFormatting.YELLOW, color);
		return colorFromTag(text, "<white>", ChatFormatting.WHITE, color);
	}

	private ChatFormatting colorFromTag(String text, String tag, ChatFormatting value, ChatFormatting fallback) {
		return text.contains(tag) ? value : fallback;
	}
}

/*
 * Builds rare alternative cleanup broadcasts and grants a nine-color cleanup advancement, all
 * gated by the general easterEgg config flag. For messages, random rolls may replace the normal
 * broadcast with multicolored text followed by the cleanup suffix the caller supplies. The
 * advancement path needs exactly nine dimensions, nine removed items and an online source player,
 * then awards every remaining criterion. A debug entry point lets a command preview each message
 * or force the grant.
 */
package com.zenravan.cleanmaid.easteregg;

import com.zenravan.cleanmaid.config.RuntimeConfig;
import com.zenravan.cleanmaid.data.CleanResult;

import java.util.Locale;
import java.util.Optional;
import java.util.function.Consumer;

import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.advancements.AdvancementProgress;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.TextColor;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;

public final class CleanMaidEasterEggs {
	private static final String MUSE_TEXT = "[\u00b5'sic Forever]僕たちはひとつの光";
	private static final String SNOW_TITLE = "[Snow halation]";
	private static final String SNOW_TEXT = " 白雪映成橙色的光，舞台已经清扫完成。";
	/**
	 * Compared against nextDouble in roll, so each roll succeeds with probability 0.011, about one
	 * cleanup in 91.
	 */
	private static final double EASTER_EGG_CHANCE = 0.011D;
	/**
	 * RGB values assigned one per code point by coloredNineColorText; with nine entries the tenth
	 * code point reuses the first.
	 */
	private static final int[] NINE_COLORS = new int[] {
			0xF58220,
			0xF2F2F2,
			0x2D7DFF,
			0x3CB043,
			0xFFD438,
			0xD92727,
			0xFF66B3,
			0x27C6DA,
			0x8B5CF6
	};
	private static final int ORANGE = 0xF58220;
	private static final ResourceLocation NINE_COLOR_CLEANUP = ResourceLocation.fromNamespaceAndPath("cleanmaid", "nine_color_cleanup");

	private CleanMaidEasterEggs() {
		throw new UnsupportedOperationException("CleanMaidEasterEggs is static only");
	}

	/**
	 * The nine-dimension branch rolls first and a failed roll falls through to a second
	 * independent roll, so with nine dimensions the chances are 0.011 and 0.989 × 0.011 ≈ 0.0109,
	 * otherwise just 0.011. An empty result tells the caller to use its normal template.
	 */
	public static Optional<Component> maybeCreateCleanupEasterEggMessage(RuntimeConfig config, CleanResult result,
			RandomSource random, Component originalCleanupSuffix) {
		if (!config.general().easterEgg()) {
			return Optional.empty();
		}
		if (result.dimensionCount() == 9 && roll(random)) {
			return Optional.of(createMuseForeverMessage(result.removedCount(), result.durationMillis() / 1000.0D,
					originalCleanupSuffix));
		}
		if (roll(random)) {
			return Optional.of(createSnowHalationMessage(result.removedCount(), result.durationMillis() / 1000.0D,
					originalCleanupSuffix));
		}
		return Optional.empty();
	}

	public static void tryGrantNineColorCleanupAdvancement(MinecraftServer server, RuntimeConfig config,
			CleanResult result) {
		if (!config.general().easterEgg() || result.dimensionCount() != 9 || result.removedItemCount() != 9
				|| result.sourcePlayerUuid() == null) {
			return;
		}
		ServerPlayer player = server.getPlayerList().getPlayer(result.sourcePlayerUuid());
		// getPlayer returns null when that player is not online, and the grant is then skipped.
		if (player == null) {
			return;
		}
		grantNineColorCleanupAdvancement(player);
	}

	public static Component createMuseForeverMessage(long cleanedItemCount, double elapsedSeconds,
			Component originalCleanupSuffix) {
		return Component.empty()
				.append(coloredNineColorText(MUSE_TEXT))
				.append(Component.literal("  "))
				.append(originalCleanupSuffix);
	}

	public static Component createSnowHalationMessage(long cleanedItemCount, double elapsedSeconds,
			Component originalCleanupSuffix) {
		return Component.empty()
				.append(coloredNineColorText(SNOW_TITLE))
				.append(orangeText(SNOW_TEXT))
				.append(originalCleanupSuffix);
	}

	/**
	 * Returns 1 for a handled value and 0 when disabled or unknown; matching lowercases with
	 * Locale.ROOT, so "MUSE" selects the first branch.
	 */
	public static int runDebug(CommandSourceStack source, RuntimeConfig config, String rawValue,
			Component originalCleanupSuffix, Consumer<Component> messageSender) {
		if (!config.general().easterEgg()) {
			source.sendFailure(Component.literal("Easter egg is disabled by config."));
			return 0;
		}
		return switch (rawValue.toLowerCase(Locale.ROOT)) {
			case "muse" -> {
				messageSender.accept(createMuseForeverMessage(252L, 1.34D, originalCleanupSuffix));
				yield 1;
			}
			case "snow" -> {
				messageSender.accept(createSnowHalationMessage(252L, 1.34D, originalCleanupSuffix));
				yield 1;
			}
			case "advancement" -> grantNineColorCleanupAdvancementForDebug(source);
			// Yields 1 even when the grant step fails for lack of a player, since that step
			// reports its own failure to the source.
			case "all" -> {
				messageSender.accept(createMuseForeverMessage(252L, 1.34D, originalCleanupSuffix));
				messageSender.accept(createSnowHalationMessage(252L, 1.34D, originalCleanupSuffix));
				grantNineColorCleanupAdvancementForDebug(source);
				yield 1;
			}
			default -> {
				source.sendFailure(Component.literal("Unknown easter egg debug value: " + rawValue));
				yield 0;
			}
		};
	}

	/**
	 * Returns 1 whenever a player ran it, reporting through feedback whether anything was newly
	 * awarded; only a non-player source yields 0.
	 */
	public static int grantNineColorCleanupAdvancementForDebug(CommandSourceStack source) {
		ServerPlayer player = source.getPlayer();
		if (player == null) {
			source.sendFailure(Component.literal("This debug command must be executed by a player to grant the advancement."));
			return 0;
		}
		if (grantNineColorCleanupAdvancement(player)) {
			source.sendSuccess(() -> Component.literal("Nine-color cleanup advancement granted."), false);
		} else {
			source.sendSuccess(() -> Component.literal("Nine-color cleanup advancement already granted or unavailable."), false);
		}
		return 1;
	}

	/**
	 * True only if at least one remaining criterion was newly awarded; a completed advancement has
	 * no remaining criteria, and an advancement id that is not loaded returns false.
	 */
	private static boolean grantNineColorCleanupAdvancement(ServerPlayer player) {
		AdvancementHolder advancement = player.server.getAdvancements().get(NINE_COLOR_CLEANUP);
		if (advancement == null) {
			return false;
		}
		AdvancementProgress progress = player.getAdvancements().getOrStartProgress(advancement);
		boolean changed = false;
		for (String criterion : progress.getRemainingCriteria()) {
			changed |= player.getAdvancements().award(advancement, criterion);
		}
		return changed;
	}

	/**
	 * Splits by code point rather than char so supplementary characters stay whole, coloring each
	 * by index % 9, e.g. index 11 uses NINE_COLORS[2].
	 */
	private static Component coloredNineColorText(String text) {
		MutableComponent result = Component.empty();
		int index = 0;
		for (int codePoint : text.codePoints().toArray()) {
			int color = NINE_COLORS[index % NINE_COLORS.length];
			result.append(Component.literal(new String(Character.toChars(codePoint)))
					.withStyle(style -> style.withColor(TextColor.fromRgb(color))));
			index++;
		}
		return result;
	}

	private static Component orangeText(String text) {
		return Component.literal(text).withStyle(style -> style.withColor(TextColor.fromRgb(ORANGE)));
	}

	private static boolean roll(RandomSource random) {
		return random.nextDouble() < EASTER_EGG_CHANCE;
	}
}

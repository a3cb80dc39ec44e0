/*
 * Groups the server, a level, runtime config, cleanup options and the current game time into one
 * record.
 */
package com.zenravan.cleanmaid.data;

import com.zenravan.cleanmaid.config.RuntimeConfig;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;

public record CleanContext(MinecraftServer server, ServerLevel level, RuntimeConfig config, CleanOptions options,
		long currentGameTime) {
}

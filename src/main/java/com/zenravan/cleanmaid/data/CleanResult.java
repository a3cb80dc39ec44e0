/*
 * Carries a cleanup outcome: counts, success flag, message, dimension and target ids, duration,
 * dimension count and source player.
 */
package com.zenravan.cleanmaid.data;

import java.util.UUID;

import net.minecraft.resources.ResourceLocation;

public record CleanResult(int removedCount, boolean success, String message, ResourceLocation dimensionId,
		ResourceLocation targetId, long durationMillis, int dimensionCount, int removedItemCount, UUID sourcePlayerUuid) {
}

/*
 * Holds the filters and flags for one cleanup request, built through factories for automatic runs,
 * unfiltered manual runs and filtered manual runs, with withSourcePlayer returning a copy that
 * adds the requesting player.
 */
package com.zenravan.cleanmaid.data;

import java.util.UUID;

import net.minecraft.resources.ResourceLocation;

public record CleanOptions(
		ResourceLocation dimensionId,
		ResourceLocation itemId,
		ResourceLocation entityTypeId,
		UUID uuid,
		boolean force,
		boolean manual,
		boolean resetTimer,
		UUID sourcePlayerUuid
) {
	public static CleanOptions automatic() {
		return new CleanOptions(null, null, null, null, false, false, false, null);
	}

	/**
	 * Unfiltered manual runs set resetTimer, unlike the automatic and filtered factories.
	 */
	public static CleanOptions manualDefault() {
		return new CleanOptions(null, null, null, null, false, true, true, null);
	}

	public static CleanOptions manualFiltered(ResourceLocation dimensionId, ResourceLocation itemId,
			ResourceLocation entityTypeId, UUID uuid, boolean force) {
		// Naming a specific uuid turns force on even when the caller passed false, and filtered
		// runs never set resetTimer.
		return new CleanOptions(dimensionId, itemId, entityTypeId, uuid, force || uuid != null, true, false, null);
	}

	public boolean hasAnyFilter() {
		// force counts as a filter, so a forced run with every id null still reports true.
		return dimensionId != null || itemId != null || entityTypeId != null || uuid != null || force;
	}

	public CleanOptions withSourcePlayer(UUID playerUuid) {
		return new CleanOptions(dimensionId, itemId, entityTypeId, uuid, force, manual, resetTimer, playerUuid);
	}
}

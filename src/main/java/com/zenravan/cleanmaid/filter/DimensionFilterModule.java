/*
 * Decides whether cleanup may run in a dimension: an enabled blacklist containing it returns true
 * and takes precedence over the whitelist, an enabled whitelist containing it returns false,
 * otherwise true.
 */
package com.zenravan.cleanmaid.filter;

import com.zenravan.cleanmaid.config.RuntimeConfig;

import net.minecraft.resources.ResourceLocation;

public final class DimensionFilterModule {
	public boolean shouldCleanDimension(ResourceLocation dimensionId, RuntimeConfig config) {
		if (config.blackWhiteFilter().dimensionBlacklistEnable() && config.dimensionBlacklist().contains(dimensionId)) {
			return true;
		}
		if (config.blackWhiteFilter().dimensionWhitelistEnable() && config.dimensionWhitelist().contains(dimensionId)) {
			return false;
		}
		return true;
	}
}

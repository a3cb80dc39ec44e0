/*
 * Checks an item stack's registry id against the configured item blacklist and whitelist, each
 * consulted only when its enable flag is set, so a disabled list always reports false.
 */
package com.zenravan.cleanmaid.filter;

import com.zenravan.cleanmaid.config.RuntimeConfig;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

public final class ItemFilterModule {
	public boolean isBlacklisted(ItemStack stack, RuntimeConfig config) {
		return config.blackWhiteFilter().itemBlacklistEnable()
				&& config.itemBlacklist().contains(itemId(stack));
	}

	public boolean isWhitelisted(ItemStack stack, RuntimeConfig config) {
		return config.blackWhiteFilter().itemWhitelistEnable()
				&& config.itemWhitelist().contains(itemId(stack));
	}

	public ResourceLocation itemId(ItemStack stack) {
		return BuiltInRegistries.ITEM.getKey(stack.getItem());
	}
}

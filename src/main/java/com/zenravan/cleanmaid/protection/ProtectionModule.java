/*
 * Decides whether a cleanup pass must skip an entity. It checks, in order, overrides (a forced
 * run, a blacklist hit, a targeted UUID), custom names, the item whitelist, death-drop expiry and
 * a minimum item age. The first rule that matches decides the result.
 */
package com.zenravan.cleanmaid.protection;

import com.zenravan.cleanmaid.data.CleanContext;
import com.zenravan.cleanmaid.filter.ItemFilterModule;

import net.minecraft.core.component.DataComponents;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;

public final class ProtectionModule {
    private static final int TICKS_PER_SECOND = 20;

    private final ItemFilterModule itemFilterModule;
    private final DeathDropProtectionModule deathDropProtectionModule;

    public ProtectionModule(ItemFilterModule itemFilterModule, DeathDropProtectionModule deathDropProtectionModule) {
        this.itemFilterModule = itemFilterModule;
        this.deathDropProtectionModule = deathDropProtectionModule;
    }

    public boolean isProtected(Entity entity, CleanContext context, boolean itemBlacklistHit, boolean oneTimeClean) {
        var options = context.options();
        // A forced run, a blacklisted item or a run aimed at a specific UUID bypasses every
        // protection below.
        if (options.force() || itemBlacklistHit || options.uuid() != null) {
            return false;
        }

        if (context.config().protection().protectCustomNameEntities() && entity.hasCustomName()) {
            return true;
        }

        if (entity instanceof ItemEntity itemEntity) {
            // One-time cleans ignore the whitelist but still honour named-item and death-drop
            // protection.
            if (!oneTimeClean && itemFilterModule.isWhitelisted(itemEntity.getItem(), context.config())) {
                return true;
            }
            if (context.config().protection().protectNamedItems()) {
                ItemStack stack = itemEntity.getItem();
                if (stack.has(DataComponents.CUSTOM_NAME)) {
                    return true;
                }
            }
            if (context.config().protection().protectPlayerDeathDrops()
                    && deathDropProtectionModule.isProtected(itemEntity.getUUID(), context.currentGameTime())) {
                return true;
            }

            // The setting is in seconds while item age is in ticks, so 5 seconds becomes 100 ticks
            // and an item aged 99 ticks is still kept. A zero setting or a one-time clean disables
            // this check.
            int minimumAgeTicks = context.config().protection().minimumItemAgeSeconds() * TICKS_PER_SECOND;
            return !oneTimeClean && minimumAgeTicks > 0 && itemEntity.getAge() < minimumAgeTicks;
        }

        return false;
    }
}

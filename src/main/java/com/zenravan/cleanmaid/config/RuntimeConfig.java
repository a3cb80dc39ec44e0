/*
 * Holds one immutable snapshot of the cleaning settings as a record of nested records, one per
 * config section, plus four sets of resource ids for item and dimension filters. defaults()
 * supplies the starting values, and the config spec reads its own defaults from it.
 * targetEntityTypes() turns the target flags into a list of vanilla entity types.
 */
package com.zenravan.cleanmaid.config;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;

/**
 * Components are positional, so every constructor call must list the sections and the four sets in
 * exactly this order.
 */
public record RuntimeConfig(
        General general,
        DimensionSettings dimensions,
        TargetSettings targets,
        BlackWhiteFilterSettings blackWhiteFilter,
        ProtectionSettings protection,
        DisplaySettings display,
        MessageSettings messages,
        SoundSettings sound,
        CommandSettings commands,
        Set<ResourceLocation> itemWhitelist,
        Set<ResourceLocation> itemBlacklist,
        Set<ResourceLocation> dimensionWhitelist,
        Set<ResourceLocation> dimensionBlacklist
) {

    public static RuntimeConfig defaults() {
        // Shipped defaults: cleaning enabled every 600 seconds, warning at 30 and countdown from
        // 10, broadcast_when_zero and debug off, easter_egg on, up to 500 per batch; only item
        // entities and experience orbs targeted; all four filters enabled but their id sets empty
        // and immutable through Set.of(); sound volume and pitch 1.0; command permission level 3.
        return new RuntimeConfig(
                new General(true, 600, 30, 10, false, false, true, 500),
                new DimensionSettings(),
                new TargetSettings(true, true, false, false, false, false, false),
                new BlackWhiteFilterSettings(true, true, true, true),
                new ProtectionSettings(true, true, true, 300, 30),
                new DisplaySettings(true, false),
                MessageSettings.defaults(),
                new SoundSettings(true, ResourceLocation.parse("minecraft:block.note_block.pling"), 1.0F, 1.0F),
                new CommandSettings(3),
                Set.of(),
                Set.of(),
                Set.of(),
                Set.of()
        );
    }

    /**
     * Builds a fresh mutable list on each call by checking six target flags in fixed order; with
     * the defaults it returns [ITEM, EXPERIENCE_ORB], and if all six flags are off the list is
     * empty.
     */
    public List<EntityType<?>> targetEntityTypes() {
        List<EntityType<?>> result = new ArrayList<>();
        if (targets.cleanItemEntities()) {
            result.add(EntityType.ITEM);
        }
        if (targets.cleanExperienceOrbs()) {
            result.add(EntityType.EXPERIENCE_ORB);
        }
        if (targets.cleanArrows()) {
            result.add(EntityType.ARROW);
        }
        if (targets.cleanTridents()) {
            result.add(EntityType.TRIDENT);
        }
        if (targets.cleanSnowballs()) {
            result.add(EntityType.SNOWBALL);
        }
        if (targets.cleanEggs()) {
            result.add(EntityType.EGG);
        }
        return result;
    }

    /**
     * Time values are in seconds, matching the _seconds keys of the config spec.
     */
    public record General(
            boolean enabled,
            int intervalSeconds,
            int warningSeconds,
            int countdownSeconds,
            boolean broadcastWhenZero,
            boolean debug,
            boolean easterEgg,
            int maxItemsPerBatch
    ) {
    }

    public record DimensionSettings() {
    }

    public record TargetSettings(
            boolean cleanItemEntities,
            boolean cleanExperienceOrbs,
            boolean cleanArrows,
            boolean cleanTridents,
            boolean cleanSnowballs,
            boolean cleanEggs,
            boolean cleanOtherProjectiles
    ) {
    }

    public record BlackWhiteFilterSettings(
            boolean itemBlacklistEnable,
            boolean itemWhitelistEnable,
            boolean dimensionBlacklistEnable,
            boolean dimensionWhitelistEnable
    ) {
    }

    public record ProtectionSettings(
            boolean protectNamedItems,
            boolean protectCustomNameEntities,
            boolean protectPlayerDeathDrops,
            int playerDeathDropProtectionSeconds,
            int minimumItemAgeSeconds
    ) {
    }

    public record DisplaySettings(
            boolean useActionbar,
            boolean useChat
    ) {
    }

    public record MessageSettings(
            String warning,
            String countdown,
            String cleaned,
            String manualCleaned,
            String reloadSuccess,
            String reloadFailed
    ) {

        /**
         * Each default begins with a colour tag in angle brackets; {time} appears in the first two
         * and {count} with {duration} in the two cleaned messages.
         */
        public static MessageSettings defaults() {
            return new MessageSettings(
                    "<red>\u5373\u5c06\u5728 {time} \u79d2\u540e\u6e05\u7406\u6389\u843d\u7269\uff01",
                    "<red>{time} \u79d2\u540e\u6e05\u7406\u6389\u843d\u7269\uff01",
                    "<red>\u672c\u6b21\u5df2\u6e05\u7406 {count} \u4e2a\u5bf9\u8c61\uff0c\u7528\u65f6 {duration} \u79d2\u3002",
                    "<red>\u7ba1\u7406\u5458\u5df2\u624b\u52a8\u6e05\u7406\uff0c\u672c\u6b21\u5df2\u6e05\u7406 {count} \u4e2a\u5bf9\u8c61\uff0c\u7528\u65f6 {duration} \u79d2\u3002",
                    "<green>\u6e05\u6d01\u5973\u4ec6\u914d\u7f6e\u5df2\u91cd\u65b0\u52a0\u8f7d\u3002",
                    "<red>\u914d\u7f6e\u91cd\u8f7d\u5931\u8d25\uff0c\u8bf7\u68c0\u67e5 cleanmaid-server.toml\u3002"
            );
        }
    }

    /**
     * Unlike the spec, which stores the sound as a string and volume and pitch as doubles, this
     * record holds a parsed ResourceLocation and floats.
     */
    public record SoundSettings(
            boolean warningSoundEnabled,
            ResourceLocation warningSound,
            float warningSoundVolume,
            float warningSoundPitch
    ) {
    }

    /**
     * Expected within 0 to 4, the range the spec enforces for permission_level.
     */
    public record CommandSettings(
            int permissionLevel
    ) {
    }
}

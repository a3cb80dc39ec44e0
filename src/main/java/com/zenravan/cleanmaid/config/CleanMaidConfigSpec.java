/*
 * Declares the server config schema for the cleaning feature on NeoForge's ModConfigSpec and
 * exposes the live values through one shared instance. The static block runs the builder
 * constructor once, giving CONFIG for reading values and SPEC for registering with the mod loader.
 * Every default is pulled from RuntimeConfig.defaults(), so the config file and the in-code record
 * start from the same numbers. Keys are grouped into pushed sections that become tables in the
 * resulting TOML file.
 */
package com.zenravan.cleanmaid.config;

import net.neoforged.neoforge.common.ModConfigSpec;

import org.apache.commons.lang3.tuple.Pair;

public final class CleanMaidConfigSpec {

    /**
     * Holds the typed value handles; they reflect the file's contents only once the loader has
     * loaded SPEC.
     */
    public static final CleanMaidConfigSpec CONFIG;
    public static final ModConfigSpec SPEC;

    static {
        // configure() calls the private builder constructor, which defines every key, then builds
        // the spec from that same builder; the pair keeps the instance and its spec together, so
        // both come from a single definition run.
        Pair<CleanMaidConfigSpec, ModConfigSpec> pair = new ModConfigSpec.Builder().configure(CleanMaidConfigSpec::new);
        CONFIG = pair.getLeft();
        SPEC = pair.getRight();
    }

    /**
     * Each handle is assigned exactly once in the builder constructor below, inside the section
     * named there.
     */
    public final ModConfigSpec.BooleanValue enabled;
    public final ModConfigSpec.IntValue intervalSeconds;
    public final ModConfigSpec.IntValue warningSeconds;
    public final ModConfigSpec.IntValue countdownSeconds;
    public final ModConfigSpec.BooleanValue broadcastWhenZero;
    public final ModConfigSpec.BooleanValue debug;
    public final ModConfigSpec.BooleanValue easterEgg;
    public final ModConfigSpec.IntValue maxItemsPerBatch;

    public final ModConfigSpec.BooleanValue cleanItemEntities;
    public final ModConfigSpec.BooleanValue cleanExperienceOrbs;
    public final ModConfigSpec.BooleanValue cleanArrows;
    public final ModConfigSpec.BooleanValue cleanTridents;
    public final ModConfigSpec.BooleanValue cleanSnowballs;
    public final ModConfigSpec.BooleanValue cleanEggs;
    public final ModConfigSpec.BooleanValue cleanOtherProjectiles;

    public final ModConfigSpec.BooleanValue itemBlacklistEnable;
    public final ModConfigSpec.BooleanValue itemWhitelistEnable;
    public final ModConfigSpec.BooleanValue dimensionBlacklistEnable;
    public final ModConfigSpec.BooleanValue dimensionWhitelistEnable;

    public final ModConfigSpec.BooleanValue protectNamedItems;
    public final ModConfigSpec.BooleanValue protectCustomNameEntities;
    public final ModConfigSpec.BooleanValue protectPlayerDeathDrops;
    public final ModConfigSpec.IntValue playerDeathDropProtectionSeconds;
    public final ModConfigSpec.IntValue minimumItemAgeSeconds;

    public final ModConfigSpec.BooleanValue useActionbar;
    public final ModConfigSpec.BooleanValue useChat;

    public final ModConfigSpec.ConfigValue<String> warningMessage;
    public final ModConfigSpec.ConfigValue<String> countdownMessage;
    public final ModConfigSpec.ConfigValue<String> cleanedMessage;
    public final ModConfigSpec.ConfigValue<String> manualCleanedMessage;
    public final ModConfigSpec.ConfigValue<String> reloadSuccessMessage;
    public final ModConfigSpec.ConfigValue<String> reloadFailedMessage;

    public final ModConfigSpec.BooleanValue warningSoundEnabled;
    public final ModConfigSpec.ConfigValue<String> warningSound;
    public final ModConfigSpec.DoubleValue warningSoundVolume;
    public final ModConfigSpec.DoubleValue warningSoundPitch;

    public final ModConfigSpec.IntValue permissionLevel;

    /**
     * Defines every key in order, each push opening a section that the matching pop closes; a
     * missing pop would nest all following sections inside the previous one.
     */
    private CleanMaidConfigSpec(ModConfigSpec.Builder builder) {
        // Taking defaults from the record keeps one source of starting values; with the shipped
        // defaults interval_seconds starts at 600, warning_seconds at 30 and countdown_seconds at
        // 10.
        RuntimeConfig defaults = RuntimeConfig.defaults();

        builder.push("general");
        enabled = builder.define("enabled", defaults.general().enabled());
        // Lower bound 1 keeps the cleaning interval positive, while warning_seconds and
        // countdown_seconds below may be 0.
        intervalSeconds = builder.defineInRange("interval_seconds", defaults.general().intervalSeconds(), 1, Integer.MAX_VALUE);
        warningSeconds = builder.defineInRange("warning_seconds", defaults.general().warningSeconds(), 0, Integer.MAX_VALUE);
        countdownSeconds = builder.defineInRange("countdown_seconds", defaults.general().countdownSeconds(), 0, Integer.MAX_VALUE);
        broadcastWhenZero = builder.define("broadcast_when_zero", defaults.general().broadcastWhenZero());
        debug = builder.define("debug", defaults.general().debug());
        easterEgg = builder.define("easter_egg", defaults.general().easterEgg());
        // At least 1, so a batch can never be set to hold zero entries.
        maxItemsPerBatch = builder.defineInRange("max_items_per_batch", defaults.general().maxItemsPerBatch(), 1, Integer.MAX_VALUE);
        builder.pop();

        builder.push("targets");
        cleanItemEntities = builder.define("clean_item_entities", defaults.targets().cleanItemEntities());
        cleanExperienceOrbs = builder.define("clean_experience_orbs", defaults.targets().cleanExperienceOrbs());
        cleanArrows = builder.define("clean_arrows", defaults.targets().cleanArrows());
        cleanTridents = builder.define("clean_tridents", defaults.targets().cleanTridents());
        cleanSnowballs = builder.define("clean_snowballs", defaults.targets().cleanSnowballs());
        cleanEggs = builder.define("clean_eggs", defaults.targets().cleanEggs());
        cleanOtherProjectiles = builder.define("clean_other_projectiles", defaults.targets().cleanOtherProjectiles());
        builder.pop();

        // These four switches only turn filters on or off; the filtered ids themselves sit in
        // RuntimeConfig's four sets and have no keys here.
        builder.push("black_white_filter");
        itemBlacklistEnable = builder.define("item_blacklist_enable", defaults.blackWhiteFilter().itemBlacklistEnable());
        itemWhitelistEnable = builder.define("item_whitelist_enable", defaults.blackWhiteFilter().itemWhitelistEnable());
        dimensionBlacklistEnable = builder.define("dm_blacklist_enable", defaults.blackWhiteFilter().dimensionBlacklistEnable());
        dimensionWhitelistEnable = builder.define("dm_whitelist_enable", defaults.blackWhiteFilter().dimensionWhitelistEnable());
        builder.pop();

        builder.push("protection");
        protectNamedItems = builder.define("protect_named_items", defaults.protection().protectNamedItems());
        protectCustomNameEntities = builder.define("protect_custom_name_entities", defaults.protection().protectCustomNameEntities());
        protectPlayerDeathDrops = builder.define("protect_player_death_drops", defaults.protection().protectPlayerDeathDrops());
        // Both protection windows are in seconds and may be 0; the defaults are 300 for death
        // drops and 30 for minimum item age.
        playerDeathDropProtectionSeconds = builder.defineInRange("player_death_drop_protection_seconds", defaults.protection().playerDeathDropProtectionSeconds(), 0, Integer.MAX_VALUE);
        minimumItemAgeSeconds = builder.defineInRange("minimum_item_age_seconds", defaults.protection().minimumItemAgeSeconds(), 0, Integer.MAX_VALUE);
        builder.pop();

        builder.push("display");
        useActionbar = builder.define("use_actionbar", defaults.display().useActionbar());
        useChat = builder.define("use_chat", defaults.display().useChat());
        builder.pop();

        builder.push("messages");
        // Message texts are plain strings; the defaults contain placeholders in braces such as
        // {time}, {count} and {duration}.
        warningMessage = builder.define("warning", defaults.messages().warning());
        countdownMessage = builder.define("countdown", defaults.messages().countdown());
        cleanedMessage = builder.define("cleaned", defaults.messages().cleaned());
        manualCleanedMessage = builder.define("manual_cleaned", defaults.messages().manualCleaned());
        reloadSuccessMessage = builder.define("reload_success", defaults.messages().reloadSuccess());
        reloadFailedMessage = builder.define("reload_failed", defaults.messages().reloadFailed());
        builder.pop();

        builder.push("sound");
        warningSoundEnabled = builder.define("warning_sound_enabled", defaults.sound().warningSoundEnabled());
        // The sound id is kept as text, so the default ResourceLocation is written through
        // toString() and a value read from the file has to be parsed back into an id.
        warningSound = builder.define("warning_sound", defaults.sound().warningSound().toString());
        // Volume and pitch are doubles limited to 0.0 through 10.0; the record's float defaults of
        // 1.0 widen to double here.
        warningSoundVolume = builder.defineInRange("warning_sound_volume", defaults.sound().warningSoundVolume(), 0.0D, 10.0D);
        warningSoundPitch = builder.defineInRange("warning_sound_pitch", defaults.sound().warningSoundPitch(), 0.0D, 10.0D);
        builder.pop();

        builder.push("commands");
        // Limited to 0 through 4, matching vanilla operator permission levels; the default is 3.
        permissionLevel = builder.defineInRange("permission_level", defaults.commands().permissionLevel(), 0, 4);
        builder.pop();
    }

    /**
     * Throws if reached; the only instance comes from the builder constructor run by the static
     * block.
     */
    private CleanMaidConfigSpec() {
        throw new UnsupportedOperationException("CleanMaidConfigSpec is static only");
    }
}

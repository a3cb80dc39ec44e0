/*
 * Keeps the mod's settings as one RuntimeConfig snapshot in a volatile field, rebuilt from a
 * server TOML file plus two list files (whitelist and blacklist) that each hold item ids and
 * dimension ids. Every load first creates the config folder and any missing list file, migrating
 * entries from older item-list files and from the old dimensions section of the server file, then
 * reads the server values with type and range checks and merges the parsed list sets in.
 * Command-facing methods either set one server value through CleanMaidConfigSpec and save it, or
 * add or remove one id in a list file rewritten as JSON, and both then reload so the snapshot
 * matches disk. Load failures are logged and turned into a failure result or default settings
 * instead of escaping to the caller.
 */
package com.zenravan.cleanmaid.config;

import com.electronwill.nightconfig.core.file.CommentedFileConfig;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSyntaxException;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.Level;
import net.neoforged.fml.loading.FMLPaths;

import org.slf4j.Logger;

// 负责迁移、读取、校验和保存三个配置文件，并暴露运行时快照。
public final class ConfigModule {
    /**
     * Subfolder of the game config directory; every path below is resolved inside it again on each
     * call rather than cached.
     */
    private static final String CONFIG_DIR = "cleanmaid";
    private static final String SERVER_CONFIG = "cleanmaid-server.toml";
    private static final String WHITELIST = "whitelist.toml";
    private static final String BLACKLIST = "blacklist.toml";
    /**
     * Legacy item files are read only while the matching new list file does not exist yet, to seed
     * it once.
     */
    private static final String LEGACY_ITEM_WHITELIST = "item-whitelist.toml";
    private static final String LEGACY_ITEM_BLACKLIST = "item-blacklist.toml";
    /**
     * Seed items written into a brand-new list file only when no legacy item file is present to
     * migrate from.
     */
    private static final List<String> DEFAULT_ITEM_WHITELIST = List.of("minecraft:diamond", "minecraft:netherite_ingot");
    private static final List<String> DEFAULT_ITEM_BLACKLIST = List.of("minecraft:cobblestone", "minecraft:dirt");

    private final Logger logger;
    /**
     * Only ever replaced whole, never changed in place, so a reader on another thread sees either
     * the old or the new snapshot and never a mix.
     */
    private volatile RuntimeConfig runtimeConfig = RuntimeConfig.defaults();

    public ConfigModule(Logger logger) {
        this.logger = logger;
    }

    // 初始化时确保组合名单文件可用；损坏配置不会让 Mod 阻止自身启动。
    public void initialize() {
        try {
            ensureConfigDirectory();
            ensureCombinedListFiles();
            // The snapshot is assigned only after the full load returns, so a half-read config
            // never becomes visible.
            this.runtimeConfig = loadRuntimeConfig();
        } catch (RuntimeException | IOException exception) {
            this.logger.error("Failed to initialize CleanMaid config, using defaults", exception);
            // Falling back to defaults here lets start-up go on; a later reload can still pick up
            // a fixed file.
            this.runtimeConfig = RuntimeConfig.defaults();
        }
    }

    /**
     * Callers get the current snapshot object; a later reload swaps the field but does not change
     * a snapshot already handed out.
     */
    public RuntimeConfig config() {
        return this.runtimeConfig;
    }

    public ConfigReloadResult reload() {
        try {
            // The field is written only when loading succeeds, so on failure the previous snapshot
            // stays in force and only the result reports the error.
            this.runtimeConfig = loadRuntimeConfig();
            return ConfigReloadResult.ok();
        } catch (RuntimeException | IOException exception) {
            this.logger.error("Failed to reload CleanMaid config", exception);
            return ConfigReloadResult.failure("配置重载失败，请检查 cleanmaid-server.toml。");
        }
    }

    public ConfigReloadResult setServerValue(String key, String value) {
        // Checked before anything is parsed, so input like "interval=60" is refused with a usage
        // hint instead of being read as a key named "interval=60".
        if (key.contains("=") || value.contains("=")) {
            return ConfigReloadResult.failure("参数格式应为：set <key> <value>，不要使用等号。");
        }
        // Lowercasing lets "Interval" match the switch cases, while the success reply still echoes
        // the key as it was typed.
        String normalizedKey = key.toLowerCase(Locale.ROOT);
        try {
            applyServerValue(normalizedKey, value);
            // Reload rebuilds the snapshot from the files on disk, not from the spec object, so
            // the save has to come before it.
            CleanMaidConfigSpec.SPEC.save();
            ConfigReloadResult reloadResult = reload();
            if (!reloadResult.success()) {
                return reloadResult;
            }
            return new ConfigReloadResult(true, "已更新配置：" + key + " " + value);
        } catch (RuntimeException exception) {
            this.logger.error("Failed to update CleanMaid config value {} {}", key, value, exception);
            return ConfigReloadResult.failure("配置修改失败：" + exception.getMessage());
        }
    }

    public ConfigReloadResult updateDimensionList(MinecraftServer server, String listName, String action, String rawDimensionId) {
        try {
            // The id must carry a namespace and must be one of the levels the running server
            // actually has, so a typo cannot be stored.
            ResourceLocation dimensionId = parseCompleteId(rawDimensionId, "dimension");
            if (!actualDimensionIds(server).contains(dimensionId)) {
                throw new IllegalArgumentException("不存在的维度：" + dimensionId);
            }
            // The normalized id string is stored, so "minecraft:the_nether" typed with odd spacing
            // or form is written in one canonical form and duplicate checks compare like with
            // like.
            return updateCombinedList(listName, "dimensions", action, dimensionId.toString());
        } catch (RuntimeException | IOException exception) {
            this.logger.error("Failed to update CleanMaid dimension {} {} {}", listName, action, rawDimensionId, exception);
            return ConfigReloadResult.failure("维度列表修改失败：" + exception.getMessage());
        }
    }

    public ConfigReloadResult updateItemList(String listName, String action, String rawItemId) {
        try {
            ResourceLocation itemId = parseCompleteId(rawItemId, "item");
            // Only ids present in the item registry may be added; the same rule drops unknown
            // entries when the files are loaded.
            if (BuiltInRegistries.ITEM.getOptional(itemId).isEmpty()) {
                throw new IllegalArgumentException("不存在的物品：" + itemId);
            }
            return updateCombinedList(listName, "items", action, itemId.toString());
        } catch (RuntimeException | IOException exception) {
            this.logger.error("Failed to update CleanMaid item {} {} {}", listName, action, rawItemId, exception);
            return ConfigReloadResult.failure("物品列表修改失败：" + exception.getMessage());
        }
    }

    public Set<ResourceLocation> configuredDimensions(String listName) {
        // Any list name other than "whitelist", including a misspelled one, returns the blacklist
        // set.
        return "whitelist".equals(listName) ? this.runtimeConfig.dimensionWhitelist() : this.runtimeConfig.dimensionBlacklist();
    }

    public Set<ResourceLocation> configuredItems(String listName) {
        return "whitelist".equals(listName) ? this.runtimeConfig.itemWhitelist() : this.runtimeConfig.itemBlacklist();
    }

    private ConfigReloadResult updateCombinedList(String listName, String valueKind, String action, String value) throws IOException {
        // Resolving the path first makes an unknown list name fail before any file is created or
        // read.
        Path path = listPath(listName);
        ensureCombinedListFiles();
        // Works on the raw strings from the file so existing entries are kept exactly as written,
        // not filtered through the registry.
        MutableCombinedList list = loadMutableCombinedList(path);
        List<String> values = "items".equals(valueKind) ? list.items() : list.dimensions();
        // Both branches report whether the list changed; an unknown action throws and ends up as a
        // failure result in the caller.
        boolean changed = switch (action) {
            case "add" -> addUnique(values, value);
            // Removes only the first entry whose string is exactly equal, so "minecraft:Dirt"
            // would not remove "minecraft:dirt".
            case "remove" -> values.remove(value);
            default -> throw new IllegalArgumentException("未知操作：" + action);
        };
        // No write and no reload when nothing changed, so the file and the snapshot are left
        // untouched and the command still succeeds.
        if (!changed) {
            return new ConfigReloadResult(true, "列表未变化：" + value);
        }
        // The file is always written back in JSON form; a TOML-style file read here comes back
        // with only its known items and no dimensions, so that is what gets written.
        writeCombinedList(path, list);
        ConfigReloadResult reloadResult = reload();
        if (!reloadResult.success()) {
            return reloadResult;
        }
        // For example adding minecraft:diamond to the whitelist replies
        // "物品加入whitelist：minecraft:diamond".
        return new ConfigReloadResult(true, valueKindText(valueKind) + actionText(action) + listName + "：" + value);
    }

    private RuntimeConfig loadRuntimeConfig() throws IOException {
        // Running the folder and list-file setup on every load means a deleted list file is
        // recreated from defaults or legacy data before it is read.
        ensureConfigDirectory();
        ensureCombinedListFiles();
        RuntimeConfig defaults = RuntimeConfig.defaults();
        // Without a server file every server setting comes from the defaults; a present but broken
        // file throws and fails the whole load.
        RuntimeConfig serverConfig = Files.exists(serverConfigPath()) ? loadServerConfig(defaults) : defaults;
        CombinedList whitelist = loadCombinedList(whitelistPath());
        CombinedList blacklist = loadCombinedList(blacklistPath());

        // Server settings come from the TOML file, while the four id sets always come from the two
        // list files, replacing the defaults that loadServerConfig carried.
        return new RuntimeConfig(
                serverConfig.general(),
                serverConfig.dimensions(),
                serverConfig.targets(),
                serverConfig.blackWhiteFilter(),
                serverConfig.protection(),
                serverConfig.display(),
                serverConfig.messages(),
                serverConfig.sound(),
                serverConfig.commands(),
                whitelist.items(),
                blacklist.items(),
                whitelist.dimensions(),
                blacklist.dimensions()
        );
    }

    /**
     * Several cases accept an alias, such as "enable" and "enabled", and a value that fails its
     * parse throws before the spec is touched.
     */
    private void applyServerValue(String key, String value) {
        switch (key) {
            case "enable", "enabled" -> CleanMaidConfigSpec.CONFIG.enabled.set(parseBoolean(value, key));
            // Interval has a floor of 1 while the warning and countdown times allow 0, matching
            // the ranges checked when the file is read.
            case "interval", "interval_seconds" -> CleanMaidConfigSpec.CONFIG.intervalSeconds.set(parseInt(value, key, 1, Integer.MAX_VALUE));
            case "warning_seconds" -> CleanMaidConfigSpec.CONFIG.warningSeconds.set(parseInt(value, key, 0, Integer.MAX_VALUE));
            case "countdown_seconds" -> CleanMaidConfigSpec.CONFIG.countdownSeconds.set(parseInt(value, key, 0, Integer.MAX_VALUE));
            case "broadcast_when_zero" -> CleanMaidConfigSpec.CONFIG.broadcastWhenZero.set(parseBoolean(value, key));
            case "debug" -> CleanMaidConfigSpec.CONFIG.debug.set(parseBoolean(value, key));
            case "easter_egg" -> CleanMaidConfigSpec.CONFIG.easterEgg.set(parseBoolean(value, key));
            case "maxitemsperbatch", "max_items_per_batch" -> CleanMaidConfigSpec.CONFIG.maxItemsPerBatch.set(parseInt(value, key, 1, Integer.MAX_VALUE));
            case "clean_item_entities" -> CleanMaidConfigSpec.CONFIG.cleanItemEntities.set(parseBoolean(value, key));
            case "clean_experience_orbs" -> CleanMaidConfigSpec.CONFIG.cleanExperienceOrbs.set(parseBoolean(value, key));
            case "clean_arrows" -> CleanMaidConfigSpec.CONFIG.cleanArrows.set(parseBoolean(value, key));
            case "clean_tridents" -> CleanMaidConfigSpec.CONFIG.cleanTridents.set(parseBoolean(value, key));
            case "clean_snowballs" -> CleanMaidConfigSpec.CONFIG.cleanSnowballs.set(parseBoolean(value, key));
            case "clean_eggs" -> CleanMaidConfigSpec.CONFIG.cleanEggs.set(parseBoolean(value, key));
            case "clean_other_projectiles" -> CleanMaidConfigSpec.CONFIG.cleanOtherProjectiles.set(parseBoolean(value, key));
            case "item_blacklist_enable", "blacklist_enable" -> CleanMaidConfigSpec.CONFIG.itemBlacklistEnable.set(parseBoolean(value, key));
            case "item_whitelist_enable", "whitelist_enable" -> CleanMaidConfigSpec.CONFIG.itemWhitelistEnable.set(parseBoolean(value, key));
            case "dm_blacklist_enable" -> CleanMaidConfigSpec.CONFIG.dimensionBlacklistEnable.set(parseBoolean(value, key));
            case "dm_whitelist_enable" -> CleanMaidConfigSpec.CONFIG.dimensionWhitelistEnable.set(parseBoolean(value, key));
            case "protect_named_items" -> CleanMaidConfigSpec.CONFIG.protectNamedItems.set(parseBoolean(value, key));
            case "protect_custom_name_entities" -> CleanMaidConfigSpec.CONFIG.protectCustomNameEntities.set(parseBoolean(value, key));
            case "protect_player_death_drops" -> CleanMaidConfigSpec.CONFIG.protectPlayerDeathDrops.set(parseBoolean(value, key));
            case "player_death_drop_protection_seconds" -> CleanMaidConfigSpec.CONFIG.playerDeathDropProtectionSeconds.set(parseInt(value, key, 0, Integer.MAX_VALUE));
            case "minimum_item_age_seconds" -> CleanMaidConfigSpec.CONFIG.minimumItemAgeSeconds.set(parseInt(value, key, 0, Integer.MAX_VALUE));
            case "use_actionbar" -> CleanMaidConfigSpec.CONFIG.useActionbar.set(parseBoolean(value, key));
            case "use_chat" -> CleanMaidConfigSpec.CONFIG.useChat.set(parseBoolean(value, key));
            case "warning_sound_enabled" -> CleanMaidConfigSpec.CONFIG.warningSoundEnabled.set(parseBoolean(value, key));
            // Volume and pitch take decimals in the 0 to 10 range; 10.5 or "loud" are rejected.
            case "warning_sound_volume" -> CleanMaidConfigSpec.CONFIG.warningSoundVolume.set(parseDouble(value, key, 0.0, 10.0));
            case "warning_sound_pitch" -> CleanMaidConfigSpec.CONFIG.warningSoundPitch.set(parseDouble(value, key, 0.0, 10.0));
            // Permission level is limited to 0 through 4; any other number is rejected as out of
            // range.
            case "permission_level" -> CleanMaidConfigSpec.CONFIG.permissionLevel.set(parseInt(value, key, 0, 4));
            default -> throw new IllegalArgumentException("不支持的配置键：" + key);
        }
    }

    /**
     * Missing keys fall back to the matching default value, but a key with the wrong type or an
     * out-of-range number throws and aborts the whole server read.
     */
    private RuntimeConfig loadServerConfig(RuntimeConfig defaults) {
        // try-with-resources closes the file config when the read finishes or fails.
        try (CommentedFileConfig config = CommentedFileConfig.builder(serverConfigPath()).build()) {
            config.load();
            RuntimeConfig.General general = new RuntimeConfig.General(
                    getBoolean(config, "general.enabled", defaults.general().enabled()),
                    getInt(config, "general.interval_seconds", defaults.general().intervalSeconds(), 1, Integer.MAX_VALUE),
                    getInt(config, "general.warning_seconds", defaults.general().warningSeconds(), 0, Integer.MAX_VALUE),
                    getInt(config, "general.countdown_seconds", defaults.general().countdownSeconds(), 0, Integer.MAX_VALUE),
                    getBoolean(config, "general.broadcast_when_zero", defaults.general().broadcastWhenZero()),
                    getBoolean(config, "general.debug", defaults.general().debug()),
                    getBoolean(config, "general.easter_egg", defaults.general().easterEgg()),
                    getInt(config, "general.max_items_per_batch", defaults.general().maxItemsPerBatch(), 1, Integer.MAX_VALUE)
            );

            RuntimeConfig.TargetSettings targets = new RuntimeConfig.TargetSettings(
                    getBoolean(config, "targets.clean_item_entities", defaults.targets().cleanItemEntities()),
                    getBoolean(config, "targets.clean_experience_orbs", defaults.targets().cleanExperienceOrbs()),
                    getBoolean(config, "targets.clean_arrows", defaults.targets().cleanArrows()),
                    getBoolean(config, "targets.clean_tridents", defaults.targets().cleanTridents()),
                    getBoolean(config, "targets.clean_snowballs", defaults.targets().cleanSnowballs()),
                    getBoolean(config, "targets.clean_eggs", defaults.targets().cleanEggs()),
                    getBoolean(config, "targets.clean_other_projectiles", defaults.targets().cleanOtherProjectiles())
            );
            // Filter switches have their own method because they also honour older key names and
            // the old dimension mode.
            RuntimeConfig.BlackWhiteFilterSettings blackWhiteFilter = loadBlackWhiteFilter(config, defaults);

            RuntimeConfig.ProtectionSettings protection = new RuntimeConfig.ProtectionSettings(
                    getBoolean(config, "protection.protect_named_items", defaults.protection().protectNamedItems()),
                    getBoolean(config, "protection.protect_custom_name_entities", defaults.protection().protectCustomNameEntities()),
                    getBoolean(config, "protection.protect_player_death_drops", defaults.protection().protectPlayerDeathDrops()),
                    getInt(config, "protection.player_death_drop_protection_seconds", defaults.protection().playerDeathDropProtectionSeconds(), 0, Integer.MAX_VALUE),
                    getInt(config, "protection.minimum_item_age_seconds", defaults.protection().minimumItemAgeSeconds(), 0, Integer.MAX_VALUE)
            );

            RuntimeConfig.DisplaySettings display = new RuntimeConfig.DisplaySettings(
                    getBoolean(config, "display.use_actionbar", defaults.display().useActionbar()),
                    getBoolean(config, "display.use_chat", defaults.display().useChat())
            );

            // Each message goes through validateMessage, so a blank text or an unknown colour tag
            // fails the load instead of reaching players.
            RuntimeConfig.MessageSettings messages = new RuntimeConfig.MessageSettings(
                    getMessage(config, "messages.warning", defaults.messages().warning()),
                    getMessage(config, "messages.countdown", defaults.messages().countdown()),
                    getMessage(config, "messages.cleaned", defaults.messages().cleaned()),
                    getMessage(config, "messages.manual_cleaned", defaults.messages().manualCleaned()),
                    getMessage(config, "messages.reload_success", defaults.messages().reloadSuccess()),
                    getMessage(config, "messages.reload_failed", defaults.messages().reloadFailed())
            );

            RuntimeConfig.SoundSettings sound = new RuntimeConfig.SoundSettings(
                    getBoolean(config, "sound.warning_sound_enabled", defaults.sound().warningSoundEnabled()),
                    parseId(getString(config, "sound.warning_sound", defaults.sound().warningSound().toString())),
                    getFloat(config, "sound.warning_sound_volume", defaults.sound().warningSoundVolume(), 0.0f, 10.0f),
                    getFloat(config, "sound.warning_sound_pitch", defaults.sound().warningSoundPitch(), 0.0f, 10.0f)
            );

            RuntimeConfig.CommandSettings commands = new RuntimeConfig.CommandSettings(
                    getInt(config, "commands.permission_level", defaults.commands().permissionLevel(), 0, 4)
            );

            // The dimension settings and the four id sets are copied from the defaults here;
            // loadRuntimeConfig then swaps in the sets read from the list files.
            return new RuntimeConfig(
                    general,
                    defaults.dimensions(),
                    targets,
                    blackWhiteFilter,
                    protection,
                    display,
                    messages,
                    sound,
                    commands,
                    defaults.itemWhitelist(),
                    defaults.itemBlacklist(),
                    defaults.dimensionWhitelist(),
                    defaults.dimensionBlacklist()
            );
        }
    }

    private RuntimeConfig.BlackWhiteFilterSettings loadBlackWhiteFilter(CommentedFileConfig config, RuntimeConfig defaults) {
        // Reads the old single-mode key so files written before the separate switches existed keep
        // their behaviour; an absent key gives an empty string.
        String legacyDimensionMode = getString(config, "dimensions.mode", "").toLowerCase(Locale.ROOT);
        // A legacy mode of "whitelist" turns the blacklist default off and "blacklist" turns the
        // whitelist default off; any other mode leaves both defaults as they are. An explicit new
        // key still wins over this default.
        boolean legacyDimensionBlacklistDefault = !"whitelist".equals(legacyDimensionMode) && defaults.blackWhiteFilter().dimensionBlacklistEnable();
        boolean legacyDimensionWhitelistDefault = !"blacklist".equals(legacyDimensionMode) && defaults.blackWhiteFilter().dimensionWhitelistEnable();
        return new RuntimeConfig.BlackWhiteFilterSettings(
            getBoolean(config, "black_white_filter.item_blacklist_enable", getBoolean(config, "item_filter.blacklist_enable", defaults.blackWhiteFilter().itemBlacklistEnable())),
            getBoolean(config, "black_white_filter.item_whitelist_enable", getBoolean(config, "item_filter.whitelist_enable", defaults.blackWhiteFilter().itemWhitelistEnable())),
            getBoolean(config, "black_white_filter.dm_blacklist_enable", legacyDimensionBlacklistDefault),
            getBoolean(config, "black_white_filter.dm_whitelist_enable", legacyDimensionWhitelistDefault)
        );
    }

    private void ensureCombinedListFiles() throws IOException {
        // The legacy mode picks which old dimension section is migrated: only "blacklist" fills
        // the new blacklist and only "whitelist" fills the new whitelist.
        String legacyMode = legacyDimensionMode();
        ensureCombinedListFile(blacklistPath(), DEFAULT_ITEM_BLACKLIST, legacyItemBlacklistPath(), "blacklist".equals(legacyMode) ? legacyDimensionList("dimensions.blacklist") : List.of());
        ensureCombinedListFile(whitelistPath(), DEFAULT_ITEM_WHITELIST, legacyItemWhitelistPath(), "whitelist".equals(legacyMode) ? legacyDimensionList("dimensions.whitelist") : List.of());
    }

    /**
     * Existing list files are never rewritten here, so migration and default seeding happen only
     * once per missing file.
     */
    private void ensureCombinedListFile(Path path, List<String> defaultItems, Path legacyItemPath, List<String> legacyDimensions) throws IOException {
        if (Files.exists(path)) {
            return;
        }
        // The legacy item file is read in lenient mode, so an unreadable old file gives an empty
        // item list instead of blocking start-up.
        List<String> items = Files.exists(legacyItemPath) ? legacyTomlItems(legacyItemPath, false) : defaultItems;
        writeCombinedList(path, new MutableCombinedList(new ArrayList<>(items), new ArrayList<>(legacyDimensions)));
    }

    /**
     * Unknown or malformed ids are dropped with a warning, and duplicates collapse to the first
     * occurrence, so one bad line does not fail the load.
     */
    private CombinedList loadCombinedList(Path path) throws IOException {
        MutableCombinedList mutable = loadMutableCombinedList(path);
        return new CombinedList(
            orderedSet(parseItemIds(mutable.items(), path)),
            orderedSet(parseDimensionIds(mutable.dimensions(), path))
        );
    }

    private MutableCombinedList loadMutableCombinedList(Path path) throws IOException {
        // The content is trimmed first, so leading blank lines do not stop a JSON file from being
        // recognized by its opening brace.
        String raw = Files.readString(path, StandardCharsets.UTF_8).trim();
        if (!raw.startsWith("{")) {
            // Anything not starting with "{" is read as an old TOML item list in strict mode, and
            // only its items are kept, never dimensions.
            return new MutableCombinedList(new ArrayList<>(legacyTomlItems(path, true)), new ArrayList<>());
        }
        try {
            // getAsJsonObject throws IllegalStateException when the top level is an array or a
            // value, and that is wrapped below like a syntax error.
            JsonObject object = JsonParser.parseString(raw).getAsJsonObject();
            return new MutableCombinedList(
                jsonStringList(object, "items", path),
                jsonStringList(object, "dimensions", path)
            );
        } catch (IllegalStateException | JsonSyntaxException exception) {
            throw new IllegalArgumentException("Invalid JSON-style list file: " + path.getFileName(), exception);
        }
    }

    private List<String> jsonStringList(JsonObject object, String key, Path path) {
        JsonElement element = object.get(key);
        // A missing or null key counts as an empty list, so a file with only "items" still loads.
        if (element == null || element.isJsonNull()) {
            return new ArrayList<>();
        }
        if (!element.isJsonArray()) {
            throw new IllegalArgumentException(path.getFileName() + " field " + key + " must be an array");
        }
        List<String> values = new ArrayList<>();
        JsonArray array = element.getAsJsonArray();
        for (JsonElement entry : array) {
            // A number or nested array in the list fails the whole file rather than being skipped,
            // unlike unknown ids, which are skipped later.
            if (entry == null || !entry.isJsonPrimitive() || !entry.getAsJsonPrimitive().isString()) {
                throw new IllegalArgumentException(path.getFileName() + " field " + key + " entries must be strings");
            }
            values.add(entry.getAsString());
        }
        return values;
    }

    /**
     * Items are checked against the registry; both a missing namespace and an unregistered id only
     * log a warning.
     */
    private List<ResourceLocation> parseItemIds(List<String> values, Path path) {
        List<ResourceLocation> result = new ArrayList<>();
        for (String value : values) {
            try {
                ResourceLocation itemId = parseCompleteId(value, "item");
                if (BuiltInRegistries.ITEM.getOptional(itemId).isEmpty()) {
                    this.logger.warn("Ignoring unknown CleanMaid item id in {}: {}", path.getFileName(), value);
                    continue;
                }
                result.add(itemId);
            } catch (RuntimeException exception) {
                this.logger.warn("Ignoring invalid CleanMaid item id in {}: {}", path.getFileName(), value, exception);
            }
        }
        return result;
    }

    /**
     * Dimension ids are only checked for form, not against the server's levels, since no server is
     * passed in during loading.
     */
    private List<ResourceLocation> parseDimensionIds(List<String> values, Path path) {
        List<ResourceLocation> result = new ArrayList<>();
        for (String value : values) {
            try {
                result.add(parseCompleteId(value, "dimension"));
            } catch (RuntimeException exception) {
                this.logger.warn("Ignoring invalid CleanMaid dimension id in {}: {}", path.getFileName(), value, exception);
            }
        }
        return result;
    }

    /**
     * A LinkedHashSet keeps file order while removing duplicates, and the wrapper stops callers
     * from changing the snapshot's sets.
     */
    private Set<ResourceLocation> orderedSet(List<ResourceLocation> values) {
        return Collections.unmodifiableSet(new LinkedHashSet<>(values));
    }

    /**
     * Returns normalized id strings that exist in the item registry; strict decides whether a file
     * that cannot be read throws or yields an empty list.
     */
    private List<String> legacyTomlItems(Path path, boolean strict) {
        try (CommentedFileConfig config = CommentedFileConfig.builder(path).build()) {
            config.load();
            List<String> result = new ArrayList<>();
            for (String value : getStringList(config, "items")) {
                try {
                    ResourceLocation itemId = parseCompleteId(value, "item");
                    if (BuiltInRegistries.ITEM.getOptional(itemId).isEmpty()) {
                        this.logger.warn("Ignoring unknown legacy CleanMaid item id in {}: {}", path.getFileName(), value);
                        continue;
                    }
                    result.add(itemId.toString());
                } catch (RuntimeException exception) {
                    this.logger.warn("Ignoring invalid legacy CleanMaid item id in {}: {}", path.getFileName(), value, exception);
                }
            }
            return result;
        } catch (RuntimeException exception) {
            // A list file in use fails like a malformed JSON one, so an update cannot write an empty
            // list over it; only migration from an old item file falls back to empty.
            if (strict) {
                throw new IllegalArgumentException("Invalid TOML-style list file: " + path.getFileName(), exception);
            }
            this.logger.warn("Failed to read legacy CleanMaid item list {}, using empty list", path.getFileName(), exception);
            return List.of();
        }
    }

    /**
     * The argument is a key inside the server file, not a file path; a missing or unreadable
     * server file gives an empty list.
     */
    private List<String> legacyDimensionList(String path) {
        if (Files.notExists(serverConfigPath())) {
            return List.of();
        }
        try (CommentedFileConfig config = CommentedFileConfig.builder(serverConfigPath()).build()) {
            config.load();
            List<String> result = new ArrayList<>();
            // Invalid entries are skipped one by one, so a single bad dimension id does not
            // discard the rest of the old list.
            for (String value : getStringList(config, path)) {
                try {
                    result.add(parseCompleteId(value, "dimension").toString());
                } catch (RuntimeException exception) {
                    this.logger.warn("Ignoring invalid legacy CleanMaid dimension id in cleanmaid-server.toml: {}", value, exception);
                }
            }
            return result;
        } catch (RuntimeException exception) {
            this.logger.warn("Failed to read legacy CleanMaid dimension list {}, using empty list", path, exception);
            return List.of();
        }
    }

    /**
     * Returns the old mode lowercased, or an empty string when the server file or the key is
     * missing or the file cannot be read.
     */
    private String legacyDimensionMode() {
        if (Files.notExists(serverConfigPath())) {
            return "";
        }
        try (CommentedFileConfig config = CommentedFileConfig.builder(serverConfigPath()).build()) {
            config.load();
            return getString(config, "dimensions.mode", "").toLowerCase(Locale.ROOT);
        } catch (RuntimeException exception) {
            this.logger.warn("Failed to read legacy CleanMaid dimension mode, using defaults", exception);
            return "";
        }
    }

    private void writeCombinedList(Path path, MutableCombinedList list) throws IOException {
        // Files.writeString creates the file or replaces its whole content, so the written JSON is
        // the full new list.
        Files.writeString(path, combinedListJson(list.items(), list.dimensions()), StandardCharsets.UTF_8);
    }

    /**
     * For one item and no dimensions the output is a brace, then "items": ["minecraft:diamond"]
     * with a trailing comma over three lines, then "dimensions": [], then a closing brace, each on
     * its own line.
     */
    private String combinedListJson(List<String> items, List<String> dimensions) {
        StringBuilder builder = new StringBuilder();
        builder.append("{\n");
        appendJsonArray(builder, "items", items, true);
        appendJsonArray(builder, "dimensions", dimensions, false);
        builder.append("}\n");
        return builder.toString();
    }

    /**
     * Values are written as escaped JSON strings; they are normalized ids or migrated strings. Only
     * the items array gets a trailing comma, so the output stays valid JSON.
     */
    private void appendJsonArray(StringBuilder builder, String key, List<String> values, boolean trailingComma) {
        if (values.isEmpty()) {
            // An empty list is written on one line as an empty array so the file stays short and
            // still parses.
            builder.append("  \"").append(key).append("\": []");
            if (trailingComma) {
                builder.append(",");
            }
            builder.append("\n");
            return;
        }
        builder.append("  \"").append(key).append("\": [\n");
        for (int index = 0; index < values.size(); index++) {
            builder.append("    ").append(new JsonPrimitive(values.get(index)));
            // Commas go only between elements: with two values the first line gets a comma and the
            // second does not.
            if (index + 1 < values.size()) {
                builder.append(",");
            }
            builder.append("\n");
        }
        builder.append("  ]");
        if (trailingComma) {
            builder.append(",");
        }
        builder.append("\n");
    }

    private Path configDirectory() {
        // FMLPaths.CONFIGDIR is the loader's config folder, so all files live in its cleanmaid
        // subfolder.
        return FMLPaths.CONFIGDIR.get().resolve(CONFIG_DIR);
    }

    private Path serverConfigPath() {
        return configDirectory().resolve(SERVER_CONFIG);
    }

    private Path whitelistPath() {
        return configDirectory().resolve(WHITELIST);
    }

    private Path blacklistPath() {
        return configDirectory().resolve(BLACKLIST);
    }

    private Path legacyItemWhitelistPath() {
        return configDirectory().resolve(LEGACY_ITEM_WHITELIST);
    }

    private Path legacyItemBlacklistPath() {
        return configDirectory().resolve(LEGACY_ITEM_BLACKLIST);
    }

    private Path listPath(String listName) {
        // Only the two exact lowercase names are accepted; anything else throws before a file is
        // touched.
        return switch (listName) {
            case "whitelist" -> whitelistPath();
            case "blacklist" -> blacklistPath();
            default -> throw new IllegalArgumentException("未知列表：" + listName);
        };
    }

    private void ensureConfigDirectory() throws IOException {
        // createDirectories does nothing if the folder already exists and also creates missing
        // parent folders.
        Files.createDirectories(configDirectory());
    }

    private boolean parseBoolean(String value, String key) {
        // Matching ignores case, so "TRUE" works, but "yes", "on" or "1" are refused.
        if ("true".equalsIgnoreCase(value)) {
            return true;
        }
        if ("false".equalsIgnoreCase(value)) {
            return false;
        }
        throw new IllegalArgumentException(key + " 必须是 true 或 false");
    }

    private int parseInt(String value, String key, int min, int max) {
        try {
            // A value beyond int range such as "3000000000" throws NumberFormatException and is
            // reported as not an integer.
            int parsed = Integer.parseInt(value);
            if (parsed < min || parsed > max) {
                // This exception is not a NumberFormatException, so it passes the catch below and
                // keeps its out-of-range message.
                throw new IllegalArgumentException(key + " 超出范围");
            }
            return parsed;
        } catch (NumberFormatException exception) {
            throw new IllegalArgumentException(key + " 必须是整数", exception);
        }
    }

    /**
     * Same pattern as parseInt for decimals: a parse failure reports "must be a number" while a
     * range failure keeps its own message.
     */
    private double parseDouble(String value, String key, double min, double max) {
        try {
            double parsed = Double.parseDouble(value);
            if (parsed < min || parsed > max) {
                throw new IllegalArgumentException(key + " 超出范围");
            }
            return parsed;
        } catch (NumberFormatException exception) {
            throw new IllegalArgumentException(key + " 必须是数字", exception);
        }
    }

    private boolean addUnique(List<String> values, String value) {
        // Compares exact strings, so an id already present is not added twice and the caller sees
        // no change.
        if (values.contains(value)) {
            return false;
        }
        values.add(value);
        return true;
    }

    private String actionText(String action) {
        // Called only after the action has been accepted as add or remove, so every other value
        // maps to the removal text.
        return "add".equals(action) ? "加入" : "移出";
    }

    private String valueKindText(String valueKind) {
        // Any kind other than "items" is worded as a dimension; the callers only pass "items" or
        // "dimensions".
        return "items".equals(valueKind) ? "物品" : "维度";
    }

    private Set<ResourceLocation> actualDimensionIds(MinecraftServer server) {
        Set<ResourceLocation> ids = new LinkedHashSet<>();
        // Collects the namespaced location of each loaded level, the form used in the list files.
        for (ResourceKey<Level> levelKey : server.levelKeys()) {
            ids.add(levelKey.location());
        }
        return ids;
    }

    private boolean getBoolean(CommentedFileConfig config, String path, boolean fallback) {
        // A missing key returns the fallback, but a string such as "true" in the file throws
        // because TOML booleans must be unquoted.
        Object value = config.get(path);
        if (value == null) {
            return fallback;
        }
        if (value instanceof Boolean booleanValue) {
            return booleanValue;
        }
        throw new IllegalArgumentException(path + " must be boolean");
    }

    private int getInt(CommentedFileConfig config, String path, int fallback, int min, int max) {
        Object value = config.get(path);
        int parsed;
        if (value == null) {
            parsed = fallback;
        } else if (value instanceof Number number) {
            // Any numeric type is accepted and intValue truncates fractions, so 2.9 becomes 2
            // before the range check.
            parsed = number.intValue();
        } else {
            throw new IllegalArgumentException(path + " must be integer");
        }
        // The fallback goes through the same range check as a value from the file.
        if (parsed < min || parsed > max) {
            throw new IllegalArgumentException(path + " is out of range");
        }
        return parsed;
    }

    private float getFloat(CommentedFileConfig config, String path, float fallback, float min, float max) {
        Object value = config.get(path);
        float parsed;
        if (value == null) {
            parsed = fallback;
        } else if (value instanceof Number number) {
            // Whole numbers are accepted too, so a volume of 1 reads as 1.0.
            parsed = number.floatValue();
        } else {
            throw new IllegalArgumentException(path + " must be number");
        }
        if (parsed < min || parsed > max) {
            throw new IllegalArgumentException(path + " is out of range");
        }
        return parsed;
    }

    private String getString(CommentedFileConfig config, String path, String fallback) {
        Object value = config.get(path);
        if (value == null) {
            return fallback;
        }
        // Non-string values throw rather than being converted, so a number where text is expected
        // fails the load.
        if (value instanceof String stringValue) {
            return stringValue;
        }
        throw new IllegalArgumentException(path + " must be string");
    }

    private String getMessage(CommentedFileConfig config, String path, String fallback) {
        // The fallback is validated as well, so a default message must also pass the tag rules.
        String message = getString(config, path, fallback);
        validateMessage(message, path);
        return message;
    }

    private List<String> getStringList(CommentedFileConfig config, String path) {
        Object value = config.get(path);
        if (value == null) {
            return List.of();
        }
        if (value instanceof List<?> list) {
            // Stream.toList builds an unmodifiable list and runs the mapping right here, so a
            // non-string entry throws during this call.
            return list.stream()
                .map(entry -> {
                    if (entry instanceof String stringEntry) {
                        return stringEntry;
                    }
                    throw new IllegalArgumentException(path + " entries must be strings");
                })
                .toList();
        }
        throw new IllegalArgumentException(path + " must be a list");
    }

    private ResourceLocation parseId(String value) {
        try {
            // Any parse failure becomes an IllegalArgumentException naming the bad value, which
            // the load and update paths catch.
            return ResourceLocation.parse(value);
        } catch (RuntimeException exception) {
            throw new IllegalArgumentException("Invalid ResourceLocation: " + value, exception);
        }
    }

    private ResourceLocation parseCompleteId(String value, String label) {
        // Only the presence of a colon is checked here; "diamond" is refused while
        // "minecraft:diamond" goes on to full parsing.
        if (!value.contains(":")) {
            throw new IllegalArgumentException(label + " 必须是完整 ResourceLocation，例如 namespace:path");
        }
        return parseId(value);
    }

    private void validateMessage(String value, String path) {
        // A message of only spaces counts as blank and is refused.
        if (value.isBlank()) {
            throw new IllegalArgumentException(path + " must not be blank");
        }
        int tagStart = value.indexOf('<');
        while (tagStart >= 0) {
            // A '<' with no later '>' fails, for example "<red warning".
            int tagEnd = value.indexOf('>', tagStart);
            if (tagEnd < 0) {
                throw new IllegalArgumentException(path + " has an unclosed format tag");
            }
            // The text between the brackets is lowercased, so "<RED>" is accepted; "</red>" fails
            // because "/red" is not an allowed tag.
            String tag = value.substring(tagStart + 1, tagEnd).toLowerCase(Locale.ROOT);
            if (!tag.equals("red") && !tag.equals("green") && !tag.equals("yellow") && !tag.equals("white")) {
                throw new IllegalArgumentException(path + " has unsupported format tag: " + tag);
            }
            // Scanning resumes after the closing bracket, so a lone '>' in plain text is ignored,
            // while "<<red>" fails because its tag reads "<red".
            tagStart = value.indexOf('<', tagEnd + 1);
        }
    }

    /**
     * Holds the raw strings as read from a list file, in mutable lists so updateCombinedList can
     * edit them before writing.
     */
    private record MutableCombinedList(List<String> items, List<String> dimensions) {
    }

    /**
     * Parsed and de-duplicated ids from one list file, the form merged into the runtime snapshot.
     */
    private record CombinedList(Set<ResourceLocation> items, Set<ResourceLocation> dimensions) {
    }
}

/*
 * Registers the /cleanmaid and /ccb command trees on a NeoForge command-registration event and
 * sends each subcommand to a CleanMaidController handler. The free-form clean arguments arrive as
 * one greedy string; they are split into tokens, read as key/value pairs, checked against the
 * server's loaded dimensions and the item and entity registries, and turned into CleanOptions. Any
 * RuntimeException from that path goes to the controller's error handler. Tab completion re-scans
 * the partial clean input with a lenient pass to decide whether the cursor is on a key or a value.
 * Set-key and set-value suggestions come from two static tables.
 */
package com.zenravan.cleanmaid.command;

import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import com.zenravan.cleanmaid.CleanMaidController;
import com.zenravan.cleanmaid.config.ConfigModule;
import com.zenravan.cleanmaid.data.CleanOptions;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.commands.arguments.ResourceLocationArgument;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.EntityType;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

public final class CommandModule {
    /**
     * Maps each set key to the kind of value it takes; only suggestSetValues reads it, and it
     * first lowercases the typed key, so typing maxItemsPerBatch resolves through the
     * all-lowercase entry.
     */
    private static final Map<String, ValueType> SET_KEYS = buildSetKeys();
    /**
     * Keys offered while typing the set key; this list is kept apart from SET_KEYS, so a new key
     * must be added to both to be suggested and to get value hints.
     */
    private static final List<String> SET_KEY_SUGGESTIONS = List.of(
        "enable", "enabled", "interval", "interval_seconds", "warning_seconds", "countdown_seconds",
        "broadcast_when_zero", "debug", "easter_egg", "maxItemsPerBatch", "max_items_per_batch",
        "clean_item_entities", "clean_experience_orbs", "clean_arrows", "clean_tridents",
        "clean_snowballs", "clean_eggs", "clean_other_projectiles", "item_blacklist_enable",
        "item_whitelist_enable", "dm_blacklist_enable", "dm_whitelist_enable", "protect_named_items",
        "protect_custom_name_entities", "protect_player_death_drops", "player_death_drop_protection_seconds",
        "minimum_item_age_seconds", "use_actionbar", "use_chat", "warning_sound_enabled",
        "warning_sound_volume", "warning_sound_pitch", "permission_level"
    );
    /**
     * Clean argument keys that consume the next token as their value; force is handled separately
     * as a bare flag.
     */
    private static final Set<String> CLEAN_VALUE_KEYS = Set.of("dimension", "dm", "item", "entity", "uuid");

    /**
     * Makes up to three dispatcher registrations: the main tree, an optional debug branch under
     * the same literal, and the /ccb shortcut.
     */
    public void register(RegisterCommandsEvent event, CleanMaidController controller, ConfigModule configModule) {
        var dispatcher = event.getDispatcher();
        // The requires lambda reads the config each time the requirement is checked, so a changed
        // permission_level applies without registering the tree again.
        dispatcher.register(Commands.literal("cleanmaid")
            .requires(source -> source.hasPermission(configModule.config().commands().permissionLevel()))
            .then(Commands.literal("help")
                .executes(context -> controller.handleHelp(context.getSource())))
            .then(Commands.literal("clean")
                .executes(context -> controller.handleClean(context.getSource(), CleanOptions.manualDefault()))
                .then(Commands.argument("args", StringArgumentType.greedyString())
                    .suggests(this::suggestCleanArguments)
                    .executes(context -> handleCleanArgs(context, controller))))
            .then(Commands.literal("reload")
                .executes(context -> controller.handleReload(context.getSource())))
            .then(Commands.literal("set")
                .then(Commands.argument("key", StringArgumentType.word())
                    .suggests(this::suggestSetKeys)
                    .then(Commands.argument("value", StringArgumentType.word())
                        .suggests(this::suggestSetValues)
                        .executes(context -> controller.handleSet(
                            context.getSource(),
                            StringArgumentType.getString(context, "key"),
                            StringArgumentType.getString(context, "value")
                        )))))
            .then(Commands.literal("dimension")
                .then(Commands.literal("whitelist")
                    .then(Commands.literal("add")
                        .then(Commands.argument("dimension", ResourceLocationArgument.id())
                            .suggests((context, builder) -> suggestActualDimensions(context, builder))
                            .executes(context -> controller.handleDimensionList(
                                context.getSource(),
                                "whitelist",
                                "add",
                                resourceArgumentText(context, "dimension")
                            ))))
                    .then(Commands.literal("remove")
                        .then(Commands.argument("dimension", ResourceLocationArgument.id())
                            .suggests((context, builder) -> suggestConfiguredDimensions(context, builder, configModule, "whitelist"))
                            .executes(context -> controller.handleDimensionList(
                                context.getSource(),
                                "whitelist",
                                "remove",
                                resourceArgumentText(context, "dimension")
                            ))))
                    .then(Commands.literal("list")
                        .executes(context -> controller.handleDimensionListDisplay(context.getSource(), "whitelist"))))
                .then(Commands.literal("blacklist")
                    .then(Commands.literal("add")
                        .then(Commands.argument("dimension", ResourceLocationArgument.id())
                            .suggests((context, builder) -> suggestActualDimensions(context, builder))
                            .executes(context -> controller.handleDimensionList(
                                context.getSource(),
                                "blacklist",
                                "add",
                                resourceArgumentText(context, "dimension")
                            ))))
                    .then(Commands.literal("remove")
                        .then(Commands.argument("dimension", ResourceLocationArgument.id())
                            .suggests((context, builder) -> suggestConfiguredDimensions(context, builder, configModule, "blacklist"))
                            .executes(context -> controller.handleDimensionList(
                                context.getSource(),
                                "blacklist",
                                "remove",
                                resourceArgumentText(context, "dimension")
                            ))))
                    .then(Commands.literal("list")
                        .executes(context -> controller.handleDimensionListDisplay(context.getSource(), "blacklist")))))
            .then(Commands.literal("item")
                .then(Commands.literal("whitelist")
                    .then(Commands.literal("add")
                        .then(Commands.argument("item", ResourceLocationArgument.id())
                            .suggests((context, builder) -> suggestActualItems(builder))
                            .executes(context -> controller.handleItemList(
                                context.getSource(),
                                "whitelist",
                                "add",
                                resourceArgumentText(context, "item")
                            ))))
                    .then(Commands.literal("remove")
                        .then(Commands.argument("item", ResourceLocationArgument.id())
                            .suggests((context, builder) -> suggestConfiguredItems(builder, configModule, "whitelist"))
                            .executes(context -> controller.handleItemList(
                                context.getSource(),
                                "whitelist",
                                "remove",
                                resourceArgumentText(context, "item")
                            ))))
                    .then(Commands.literal("list")
                        .executes(context -> controller.handleItemListDisplay(context.getSource(), "whitelist"))))
                .then(Commands.literal("blacklist")
                    .then(Commands.literal("add")
                        .then(Commands.argument("item", ResourceLocationArgument.id())
                            .suggests((context, builder) -> suggestActualItems(builder))
                            .executes(context -> controller.handleItemList(
                                context.getSource(),
                                "blacklist",
                                "add",
                                resourceArgumentText(context, "item")
                            ))))
                    .then(Commands.literal("remove")
                        .then(Commands.argument("item", ResourceLocationArgument.id())
                            .suggests((context, builder) -> suggestConfiguredItems(builder, configModule, "blacklist"))
                            .executes(context -> controller.handleItemList(
                                context.getSource(),
                                "blacklist",
                                "remove",
                                resourceArgumentText(context, "item")
                            ))))
                    .then(Commands.literal("list")
                        .executes(context -> controller.handleItemListDisplay(context.getSource(), "blacklist")))))
            .then(Commands.literal("status")
                .executes(context -> controller.handleStatus(context.getSource()))));
        // Debug mode is read once, here, so the easter_egg branch exists only if debug was on when
        // commands were registered.
        if (configModule.config().general().debug()) {
            // Brigadier merges a second registration of an existing literal into the same node, so
            // easter_egg shows up as one more /cleanmaid subcommand.
            dispatcher.register(Commands.literal("cleanmaid")
                .requires(source -> source.hasPermission(configModule.config().commands().permissionLevel()))
                .then(Commands.literal("easter_egg")
                    .then(Commands.argument("value", StringArgumentType.word())
                        .suggests(this::suggestEasterEggDebugValues)
                        .executes(context -> controller.handleEasterEggDebug(context.getSource(), StringArgumentType.getString(context, "value"))))));
        }
        // Bare /ccb runs the default manual clean; any trailing text is caught by the greedy
        // argument and reported as an error instead of being parsed as options.
        dispatcher.register(Commands.literal("ccb")
            .requires(source -> source.hasPermission(configModule.config().commands().permissionLevel()))
            .executes(context -> controller.handleClean(context.getSource(), CleanOptions.manualDefault()))
            .then(Commands.argument("unsupported", StringArgumentType.greedyString())
                .executes(context -> controller.handleCcbArgumentError(context.getSource()))));
    }

    /**
     * Parse and validation failures are all thrown as IllegalArgumentException, so catching
     * RuntimeException sends every bad input to handleCommandError, and its return value becomes
     * the command result.
     */
    private int handleCleanArgs(CommandContext<CommandSourceStack> context, CleanMaidController controller) {
        try {
            return controller.handleClean(context.getSource(), parseCleanOptions(context));
        } catch (RuntimeException exception) {
            return controller.handleCommandError(context.getSource(), exception);
        }
    }

    /**
     * The map is fully parsed before validation, so a malformed uuid is reported before an unknown
     * dimension. For example, "dm minecraft:the_nether item minecraft:stone force" yields
     * dimension the_nether, item stone, no entity, no uuid and force true.
     */
    private CleanOptions parseCleanOptions(CommandContext<CommandSourceStack> context) {
        Map<String, String> arguments = parseCleanArguments(StringArgumentType.getString(context, "args"));
        ResourceLocation dimensionId = parseOptionalDimension(arguments);
        ResourceLocation itemId = parseOptionalResourceLocation(arguments, "item");
        ResourceLocation entityTypeId = parseOptionalResourceLocation(arguments, "entity");
        UUID uuid = parseOptionalUuid(arguments);
        boolean force = parseForce(arguments);
        validateCleanTargets(context.getSource(), dimensionId, itemId, entityTypeId);
        return CleanOptions.manualFiltered(dimensionId, itemId, entityTypeId, uuid, force);
    }

    /**
     * The grammar is space-separated key then value, with force as the only bare flag. Keys match
     * case-insensitively, but values are kept as typed. Example: [item, minecraft:stone, force]
     * stores item at index 0 and jumps to 2, then stores force=true and ends;
     * "item=minecraft:stone" is rejected at once on the equals sign.
     */
    private Map<String, String> parseCleanArguments(String rawArguments) {
        Map<String, String> arguments = new HashMap<>();
        List<String> tokens = tokens(rawArguments);
        int index = 0;
        while (index < tokens.size()) {
            String token = tokens.get(index);
            if (token.isBlank()) {
                index++;
                continue;
            }
            if (token.contains("=")) {
                throw new IllegalArgumentException("clean 参数使用空格分隔，例如 item <item_id>；force 不需要值。");
            }
            String key = token.toLowerCase(Locale.ROOT);
            if ("force".equals(key)) {
                putUnique(arguments, "force", "true");
                index++;
                continue;
            }
            // An unknown key fails the whole command rather than being skipped, unlike the lenient
            // suggestion scan.
            if (!CLEAN_VALUE_KEYS.contains(key)) {
                throw new IllegalArgumentException("不支持的 clean 参数：" + token);
            }
            // A key given as the last token, such as "clean item", has no value to consume and is
            // rejected.
            if (index + 1 >= tokens.size()) {
                throw new IllegalArgumentException("clean 参数 " + key + " 缺少值。");
            }
            String value = tokens.get(index + 1);
            // Rejects values written in key=value style, such as "item a=b".
            if (value.contains("=")) {
                throw new IllegalArgumentException("clean 参数使用空格分隔，例如 " + key + " <value>。");
            }
            putUnique(arguments, key, value);
            index += 2;
        }
        // dimension and dm are aliases for one filter, so giving both is refused;
        // parseOptionalDimension repeats the same check.
        if (arguments.containsKey("dimension") && arguments.containsKey("dm")) {
            throw new IllegalArgumentException("dimension 和 dm 只能使用其中一个。");
        }
        return arguments;
    }

    /**
     * Rejects any repeated key, for example "force force" or two item keys, instead of letting the
     * later value win.
     */
    private void putUnique(Map<String, String> arguments, String key, String value) {
        if (arguments.containsKey(key)) {
            throw new IllegalArgumentException("重复的 clean 参数：" + key);
        }
        arguments.put(key, value);
    }

    /**
     * Null or blank input gives an empty list. Trimming before the whitespace split stops a
     * leading empty token from appearing.
     */
    private List<String> tokens(String rawArguments) {
        if (rawArguments == null || rawArguments.isBlank()) {
            return List.of();
        }
        return Arrays.stream(rawArguments.trim().split("\\s+"))
            .filter(token -> !token.isBlank())
            .toList();
    }

    private CompletableFuture<Suggestions> suggestSetKeys(CommandContext<CommandSourceStack> context, SuggestionsBuilder builder) {
        return SharedSuggestionProvider.suggest(SET_KEY_SUGGESTIONS, builder);
    }

    /**
     * Fixed values for the debug branch; the controller decides what each one triggers.
     */
    private CompletableFuture<Suggestions> suggestEasterEggDebugValues(CommandContext<CommandSourceStack> context, SuggestionsBuilder builder) {
        return SharedSuggestionProvider.suggest(List.of("muse", "snow", "advancement", "all"), builder);
    }

    /**
     * Value hints depend on the type of the key already typed. For example, "Debug" is lowercased
     * to debug, which is BOOLEAN, so true and false are offered. An unknown key gets an empty
     * suggestion set.
     */
    private CompletableFuture<Suggestions> suggestSetValues(CommandContext<CommandSourceStack> context, SuggestionsBuilder builder) {
        String key = normalizeSetKey(StringArgumentType.getString(context, "key"));
        ValueType type = SET_KEYS.get(key);
        if (type == ValueType.BOOLEAN) {
            return SharedSuggestionProvider.suggest(List.of("true", "false"), builder);
        }
        if (type == ValueType.INTEGER) {
            return SharedSuggestionProvider.suggest(List.of("0", "1", "10", "30", "60", "500", "600"), builder);
        }
        if (type == ValueType.DECIMAL) {
            return SharedSuggestionProvider.suggest(List.of("0.5", "1.0", "2.0"), builder);
        }
        return builder.buildFuture();
    }

    private String normalizeSetKey(String key) {
        return key.toLowerCase(Locale.ROOT);
    }

    /**
     * Runs during static initialization to fill SET_KEYS. The LinkedHashMap keeps insertion order,
     * and callers receive an unmodifiable view.
     */
    private static Map<String, ValueType> buildSetKeys() {
        Map<String, ValueType> keys = new LinkedHashMap<>();
        keys.put("enable", ValueType.BOOLEAN);
        keys.put("enabled", ValueType.BOOLEAN);
        keys.put("interval", ValueType.INTEGER);
        keys.put("interval_seconds", ValueType.INTEGER);
        keys.put("warning_seconds", ValueType.INTEGER);
        keys.put("countdown_seconds", ValueType.INTEGER);
        keys.put("broadcast_when_zero", ValueType.BOOLEAN);
        keys.put("debug", ValueType.BOOLEAN);
        keys.put("easter_egg", ValueType.BOOLEAN);
        // Both the lowercase and camel-case spellings are stored; lookups lowercase first, so the
        // lowercase entry is the one matched.
        keys.put("maxitemsperbatch", ValueType.INTEGER);
        keys.put("maxItemsPerBatch", ValueType.INTEGER);
        keys.put("max_items_per_batch", ValueType.INTEGER);
        keys.put("clean_item_entities", ValueType.BOOLEAN);
        keys.put("clean_experience_orbs", ValueType.BOOLEAN);
        keys.put("clean_arrows", ValueType.BOOLEAN);
        keys.put("clean_tridents", ValueType.BOOLEAN);
        keys.put("clean_snowballs", ValueType.BOOLEAN);
        keys.put("clean_eggs", ValueType.BOOLEAN);
        keys.put("clean_other_projectiles", ValueType.BOOLEAN);
        keys.put("item_blacklist_enable", ValueType.BOOLEAN);
        keys.put("item_whitelist_enable", ValueType.BOOLEAN);
        keys.put("dm_blacklist_enable", ValueType.BOOLEAN);
        keys.put("dm_whitelist_enable", ValueType.BOOLEAN);
        keys.put("protect_named_items", ValueType.BOOLEAN);
        keys.put("protect_custom_name_entities", ValueType.BOOLEAN);
        keys.put("protect_player_death_drops", ValueType.BOOLEAN);
        keys.put("player_death_drop_protection_seconds", ValueType.INTEGER);
        keys.put("minimum_item_age_seconds", ValueType.INTEGER);
        keys.put("use_actionbar", ValueType.BOOLEAN);
        keys.put("use_chat", ValueType.BOOLEAN);
        keys.put("warning_sound_enabled", ValueType.BOOLEAN);
        keys.put("warning_sound_volume", ValueType.DECIMAL);
        keys.put("warning_sound_pitch", ValueType.DECIMAL);
        keys.put("permission_level", ValueType.INTEGER);
        return Collections.unmodifiableMap(keys);
    }

    /**
     * Reads the last token of the whole input, which works because the resource argument is the
     * final node of each list branch. A token without a colon is returned as typed, so "stone"
     * reaches the controller unprefixed. A namespaced token goes through ResourceLocationArgument
     * parsing, so "minecraft:stone" comes back as its canonical string.
     */
    private String resourceArgumentText(CommandContext<CommandSourceStack> context, String name) {
        String rawToken = lastInputToken(context.getInput());
        if (!rawToken.contains(":")) {
            return rawToken;
        }
        return ResourceLocationArgument.getId(context, name).toString();
    }

    /**
     * Returns the text after the last space of the trimmed input, or the whole trimmed input when
     * it contains no space.
     */
    private String lastInputToken(String input) {
        String trimmed = input.trim();
        int lastSpace = trimmed.lastIndexOf(' ');
        return lastSpace < 0 ? trimmed : trimmed.substring(lastSpace + 1);
    }

    /**
     * Used only to choose value suggestions for the set command; the controller does the actual
     * value parsing.
     */
    private enum ValueType {
        BOOLEAN,
        INTEGER,
        DECIMAL
    }

    /**
     * Accepts either alias. The value must include a namespace, so "dm the_nether" fails while "dm
     * minecraft:the_nether" passes.
     */
    private ResourceLocation parseOptionalDimension(Map<String, String> arguments) {
        String dimension = arguments.get("dimension");
        String dm = arguments.get("dm");
        if (dimension != null && dm != null) {
            throw new IllegalArgumentException("dimension 和 dm 只能使用其中一个。");
        }
        String value = dimension != null ? dimension : dm;
        return value == null ? null : parseCompleteResourceLocation(value, "dimension");
    }

    /**
     * Shared by the item and entity keys; an absent key yields null, meaning no filter.
     */
    private ResourceLocation parseOptionalResourceLocation(Map<String, String> arguments, String key) {
        String value = arguments.get(key);
        if (value == null) {
            return null;
        }
        return parseCompleteResourceLocation(value, key);
    }

    /**
     * UUID.fromString throws IllegalArgumentException on bad input; it is rewrapped so the message
     * carries the offending value.
     */
    private UUID parseOptionalUuid(Map<String, String> arguments) {
        String value = arguments.get("uuid");
        if (value == null) {
            return null;
        }
        try {
            return UUID.fromString(value);
        } catch (RuntimeException exception) {
            throw new IllegalArgumentException("uuid 格式不正确：" + value, exception);
        }
    }

    /**
     * Only the presence of force matters; the stored "true" string is never read.
     */
    private boolean parseForce(Map<String, String> arguments) {
        return arguments.containsKey("force");
    }

    /**
     * Dimensions are checked against the levels the server has loaded right now, not a static
     * registry, while items and entity types are checked against built-in registries.
     */
    private void validateCleanTargets(CommandSourceStack source, ResourceLocation dimensionId,
                                      ResourceLocation itemId, ResourceLocation entityTypeId) {
        if (dimensionId != null && !actualDimensionIds(source.getServer()).contains(dimensionId)) {
            throw new IllegalArgumentException("不存在的维度：" + dimensionId);
        }
        if (itemId != null && BuiltInRegistries.ITEM.getOptional(itemId).isEmpty()) {
            throw new IllegalArgumentException("不存在的物品：" + itemId);
        }
        if (entityTypeId != null && BuiltInRegistries.ENTITY_TYPE.getOptional(entityTypeId).isEmpty()) {
            throw new IllegalArgumentException("不存在的实体类型：" + entityTypeId);
        }
        // An item filter combined with an entity filter is only allowed when the entity is
        // minecraft:item. For example, "item minecraft:stone entity minecraft:arrow" is rejected,
        // while "item minecraft:stone" alone passes because the entity is null.
        if (itemId != null && entityTypeId != null
            && !entityTypeId.equals(BuiltInRegistries.ENTITY_TYPE.getKey(EntityType.ITEM))) {
            throw new IllegalArgumentException("item 参数只能与 entity minecraft:item 组合。");
        }
    }

    /**
     * The colon check runs first, so a bare path like "stone" is refused even though
     * ResourceLocation.parse would default it to the minecraft namespace. Invalid characters make
     * parse throw, and that is rewrapped with the label.
     */
    private ResourceLocation parseCompleteResourceLocation(String value, String label) {
        if (!value.contains(":")) {
            throw new IllegalArgumentException(label + " 必须是完整 ResourceLocation，例如 namespace:path。");
        }
        try {
            return ResourceLocation.parse(value);
        } catch (RuntimeException exception) {
            throw new IllegalArgumentException(label + " 不是有效 ResourceLocation：" + value, exception);
        }
    }

    /**
     * The builder's remaining text is everything typed after the greedy argument starts.
     * Offsetting to the current token's start makes a suggestion replace only the word being
     * typed. When the previous token is a value key, values are offered; otherwise only the keys
     * not yet used are offered.
     */
    private CompletableFuture<Suggestions> suggestCleanArguments(CommandContext<CommandSourceStack> context,
                                                                 SuggestionsBuilder builder) {
        String remaining = builder.getRemaining();
        CleanSuggestionState state = cleanSuggestionState(remaining);
        SuggestionsBuilder tokenBuilder = builder.createOffset(builder.getStart() + state.currentTokenStart());
        Set<String> suggestions = new LinkedHashSet<>();
        if (state.valueKey() != null) {
            switch (state.valueKey()) {
                // Dimension values come from the server's live level list, matching what
                // validateCleanTargets accepts.
                case "dimension", "dm" ->
                    actualDimensionIds(context.getSource().getServer()).stream()
                        .map(ResourceLocation::toString)
                        .forEach(suggestions::add);
                case "item" -> BuiltInRegistries.ITEM.keySet().stream()
                    .map(ResourceLocation::toString)
                    .forEach(suggestions::add);
                case "entity" -> BuiltInRegistries.ENTITY_TYPE.keySet().stream()
                    .map(ResourceLocation::toString)
                    .forEach(suggestions::add);
                // A format placeholder for the uuid argument, not a real id.
                case "uuid" -> suggestions.add("xxxxxxxx-xxxx-xxxx-xxxx-xxxxxxxxxxxx");
                default -> {
                }
            }
            return SharedSuggestionProvider.suggest(suggestions, tokenBuilder);
        }
        // dimension and dm share one slot, so using either hides both.
        if (!state.usedKeys().contains("dimension") && !state.usedKeys().contains("dm")) {
            suggestions.add("dimension");
            suggestions.add("dm");
        }
        if (!state.usedKeys().contains("item")) {
            suggestions.add("item");
        }
        if (!state.usedKeys().contains("entity")) {
            suggestions.add("entity");
        }
        if (!state.usedKeys().contains("uuid")) {
            suggestions.add("uuid");
        }
        if (!state.usedKeys().contains("force")) {
            suggestions.add("force");
        }
        return SharedSuggestionProvider.suggest(suggestions, tokenBuilder);
    }

    /**
     * A lenient version of parseCleanArguments: unknown tokens are skipped one at a time instead
     * of throwing. Example: "item minecraft:stone f" has no trailing space and three tokens, so
     * the current index is 2 and the start is 21. item is consumed with its value, valueKey stays
     * null, and the key list filtered by "f" gives force. With "dm " the trailing space makes the
     * current index 1, so dm becomes valueKey.
     */
    private CleanSuggestionState cleanSuggestionState(String rawArguments) {
        boolean trailingSpace = !rawArguments.isEmpty() && Character.isWhitespace(rawArguments.charAt(rawArguments.length() - 1));
        List<String> tokens = tokens(rawArguments);
        // With empty input the token list is empty, so both the index and the start work out to 0
        // and all keys are suggested.
        int currentTokenIndex = trailingSpace ? tokens.size() : Math.max(tokens.size() - 1, 0);
        int currentTokenStart = trailingSpace ? rawArguments.length() : rawArguments.lastIndexOf(' ') + 1;
        Set<String> usedKeys = new LinkedHashSet<>();
        String valueKey = null;
        int index = 0;
        while (index < currentTokenIndex) {
            String key = tokens.get(index).toLowerCase(Locale.ROOT);
            if ("force".equals(key)) {
                usedKeys.add("force");
                index++;
                continue;
            }
            if (!CLEAN_VALUE_KEYS.contains(key)) {
                index++;
                continue;
            }
            // The cursor sits on the value of this key, so scanning stops and values are suggested
            // instead of keys.
            if (index + 1 == currentTokenIndex) {
                valueKey = key;
                break;
            }
            usedKeys.add(key);
            index += 2;
        }
        return new CleanSuggestionState(currentTokenStart, usedKeys, valueKey);
    }

    /**
     * suggestResource also matches input typed without a namespace against these ids.
     */
    private CompletableFuture<Suggestions> suggestActualDimensions(CommandContext<CommandSourceStack> context,
                                                                    SuggestionsBuilder builder) {
        return SharedSuggestionProvider.suggestResource(actualDimensionIds(context.getSource().getServer()), builder);
    }

    /**
     * Offers only ids already in the chosen list. Any listName other than "whitelist" selects the
     * blacklist, and the set removes duplicate entries.
     */
    private CompletableFuture<Suggestions> suggestConfiguredDimensions(CommandContext<CommandSourceStack> context,
                                                                       SuggestionsBuilder builder,
                                                                       ConfigModule configModule,
                                                                       String listName) {
        Collection<ResourceLocation> configured = "whitelist".equals(listName)
            ? configModule.config().dimensionWhitelist()
            : configModule.config().dimensionBlacklist();
        Set<ResourceLocation> suggestions = new LinkedHashSet<>(configured);
        return SharedSuggestionProvider.suggestResource(suggestions, builder);
    }

    /**
     * Offers every registered item, since any item id may be added to a list.
     */
    private CompletableFuture<Suggestions> suggestActualItems(SuggestionsBuilder builder) {
        return SharedSuggestionProvider.suggestResource(BuiltInRegistries.ITEM.keySet(), builder);
    }

    /**
     * Offers the entries of the chosen item list; any listName other than "whitelist" selects the
     * blacklist.
     */
    private CompletableFuture<Suggestions> suggestConfiguredItems(SuggestionsBuilder builder,
                                                                  ConfigModule configModule,
                                                                  String listName) {
        Collection<ResourceLocation> configured = "whitelist".equals(listName)
            ? configModule.config().itemWhitelist()
            : configModule.config().itemBlacklist();
        return SharedSuggestionProvider.suggestResource(configured, builder);
    }

    /**
     * Builds an immutable, de-duplicated list of the ids of the levels the server currently holds.
     * Suggestion and validation both use it.
     */
    private List<ResourceLocation> actualDimensionIds(MinecraftServer server) {
        return server.levelKeys().stream()
            .map(ResourceKey::location)
            .distinct()
            .toList();
    }

    /**
     * Holds the current token's offset within the remaining text, the keys already consumed, and
     * the key whose value is being typed, which is null when the cursor is on a key.
     */
    private record CleanSuggestionState(int currentTokenStart, Set<String> usedKeys, String valueKey) {
    }
}

// Stand-in server: not the game. It plays the host that loads a NeoForge mod on a few plain levels: it
// constructs the @Mod class with the mod bus and a ModContainer, loads the configs the mod registered,
// posts RegisterCommandsEvent, then runs lines (commands and the host's own lines, see README) and prints
// everything that reaches the console or a player, one line each.
package net.minecraft.server;

import com.electronwill.nightconfig.toml.TomlFormat;
import com.mojang.brigadier.CommandDispatcher;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.event.config.ModConfigEvent;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.living.LivingDropsEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

public final class StandInServer {
    private final MinecraftServer server;
    private final IEventBus modBus = new IEventBus();
    private final ModContainer container = new ModContainer();
    private final CommandDispatcher<CommandSourceStack> dispatcher = new CommandDispatcher<>();
    private final CommandSourceStack console;
    /** What each config file held when last loaded, to see it change on disk. */
    private final Map<ModConfig, String> configContents = new HashMap<>();

    public StandInServer(String modClass, Path gameDirectory, List<String> extraDimensions, Consumer<String> output)
            throws ReflectiveOperationException {
        FMLPaths.setGameDirectory(gameDirectory);
        NeoForge.EVENT_BUS.clear();
        // As the loader does, make TOML known to night-config before any mod reads a .toml file.
        TomlFormat.instance();
        server = new MinecraftServer(extraDimensions, output);
        console = new CommandSourceStack(server, null, 4);
        Class.forName(modClass).getConstructor(IEventBus.class, ModContainer.class).newInstance(modBus, container);
        for (ModConfig config : container.getConfigs()) {
            config.getSpec().load(configPath(config));
            configContents.put(config, read(configPath(config)));
            modBus.post(new ModConfigEvent.Loading(config));
        }
        NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(dispatcher));
        server.print("[server] Done");
    }

    /** Arguments: the @Mod class, the game directory (default run), then any extra dimension ids. */
    public static void main(String[] args) throws Exception {
        List<String> extraDimensions = Arrays.asList(args).subList(Math.min(args.length, 2), args.length);
        StandInServer host = new StandInServer(args[0], Path.of(args.length > 1 ? args[1] : "run"), extraDimensions,
                System.out::println);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = in.readLine()) != null && host.accept(line)) {
            System.out.flush();
        }
    }

    public MinecraftServer server() {
        return server;
    }

    /** Runs one line; false once it was stop. */
    public boolean accept(String line) {
        reloadChangedConfigs();
        String[] words = line.strip().split("\\s+");
        try {
            switch (words[0]) {
                case "" -> {
                }
                case "stop" -> {
                    server.print("[server] Stopping the server");
                    return false;
                }
                case "join" -> join(words[1], words.length > 2 ? Integer.parseInt(words[2]) : 0);
                case "as" -> {
                    ServerPlayer player = player(words[1]);
                    command(rest(line, 2), new CommandSourceStack(server, player, player.getPermissionLevel()));
                }
                case "drop" -> drop(level(words[1]), words);
                case "spawn" -> spawn(level(words[1]), words);
                case "die" -> die(player(words[1]), words);
                case "tick" -> tick(words.length > 1 ? Integer.parseInt(words[1]) : 1);
                case "entities" -> server.getAllLevels().forEach(this::printEntities);
                case "tab" -> server.print("[tab] " + String.join(" ", dispatcher.complete(withoutSlash(rest(line, 1)), console)));
                default -> command(line.strip(), console);
            }
        } catch (RuntimeException exception) {
            server.print("[server] Cannot run '" + line.strip() + "': " + exception);
        }
        return true;
    }

    private void command(String text, CommandSourceStack source) {
        try {
            dispatcher.execute(withoutSlash(text.strip()), source);
        } catch (RuntimeException exception) {
            source.sendFailure(Component.literal(exception.getMessage()));
        }
    }

    private void join(String name, int permissionLevel) {
        server.getPlayerList().getPlayers().add(new ServerPlayer(server, server.overworld(), name, permissionLevel));
        server.print("[server] " + name + " joined the game");
    }

    /** drop DIMENSION ITEM [COUNT] [STACK NAME]: COUNT item entities of one item each. */
    private void drop(ServerLevel level, String[] words) {
        Item item = BuiltInRegistries.ITEM.getOptional(ResourceLocation.parse(words[2]))
                .orElseThrow(() -> new IllegalArgumentException("Unknown item " + words[2]));
        for (int index = 0; index < count(words); index++) {
            ItemStack stack = new ItemStack(item);
            if (words.length > 4) {
                stack.set(DataComponents.CUSTOM_NAME, Component.literal(joined(words, 4)));
            }
            level.addFreshEntity(new ItemEntity(level, stack));
        }
    }

    /** spawn DIMENSION ENTITY_TYPE [COUNT] [CUSTOM NAME] */
    private void spawn(ServerLevel level, String[] words) {
        EntityType<?> type = BuiltInRegistries.ENTITY_TYPE.getOptional(ResourceLocation.parse(words[2]))
                .orElseThrow(() -> new IllegalArgumentException("Unknown entity type " + words[2]));
        for (int index = 0; index < count(words); index++) {
            Entity entity = new Entity(type, level);
            if (words.length > 4) {
                entity.setCustomName(Component.literal(joined(words, 4)));
            }
            level.addFreshEntity(entity);
        }
    }

    /** die NAME ITEM...: the items drop where the player stands, after LivingDropsEvent. */
    private void die(ServerPlayer player, String[] words) {
        List<ItemEntity> drops = new ArrayList<>();
        for (String id : Arrays.asList(words).subList(2, words.length)) {
            Item item = BuiltInRegistries.ITEM.getOptional(ResourceLocation.parse(id))
                    .orElseThrow(() -> new IllegalArgumentException("Unknown item " + id));
            drops.add(new ItemEntity(player.level(), new ItemStack(item)));
        }
        server.print("[server] " + player.getScoreboardName() + " died");
        NeoForge.EVENT_BUS.post(new LivingDropsEvent(player, drops));
        // The drops are added even if a handler cancels the event, where the game then drops
        // nothing.
        drops.forEach(player.level()::addFreshEntity);
    }

    private void tick(int count) {
        for (int index = 0; index < count; index++) {
            server.tickServer();
            // Only ServerTickEvent.Post is posted; the game also posts ServerTickEvent.Pre before
            // each tick.
            NeoForge.EVENT_BUS.post(new ServerTickEvent.Post(server));
        }
    }

    private void printEntities(ServerLevel level) {
        Map<String, Integer> counts = new TreeMap<>();
        for (Entity entity : level.getAllEntities()) {
            String key = String.valueOf(BuiltInRegistries.ENTITY_TYPE.getKey(entity.getType()));
            if (entity instanceof ItemEntity item) {
                key += "[" + BuiltInRegistries.ITEM.getKey(item.getItem().getItem()) + "]";
            }
            counts.merge(key, 1, Integer::sum);
        }
        String listed = counts.entrySet().stream().map(entry -> entry.getKey() + " x" + entry.getValue())
                .collect(Collectors.joining(", "));
        server.print("[entities] " + level.dimension().location() + ": " + (listed.isEmpty() ? "none" : listed));
    }

    /** A registered config whose file changed on disk is read again, then ModConfigEvent.Reloading is posted. */
    private void reloadChangedConfigs() {
        // Changes are found by comparing file contents before each line, where NeoForge watches
        // the config folder for changes.
        for (ModConfig config : container.getConfigs()) {
            String contents = read(configPath(config));
            if (!contents.equals(configContents.get(config))) {
                configContents.put(config, contents);
                try {
                    config.getSpec().load(configPath(config));
                } catch (RuntimeException exception) {
                    server.print("[server] Cannot read " + config.getFileName() + ": " + exception.getMessage());
                }
                modBus.post(new ModConfigEvent.Reloading(config));
            }
        }
    }

    private ServerPlayer player(String name) {
        ServerPlayer player = server.getPlayerList().getPlayerByName(name);
        if (player == null) {
            throw new IllegalArgumentException("No player named " + name);
        }
        return player;
    }

    private ServerLevel level(String id) {
        ServerLevel level = server.getLevel(ResourceKey.create(Registries.DIMENSION, ResourceLocation.parse(id)));
        if (level == null) {
            throw new IllegalArgumentException("No dimension " + id);
        }
        return level;
    }

    private static Path configPath(ModConfig config) {
        return FMLPaths.CONFIGDIR.get().resolve(config.getFileName());
    }

    private static String read(Path file) {
        try {
            return Files.exists(file) ? Files.readString(file) : "";
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        }
    }

    private static int count(String[] words) {
        return words.length > 3 ? Integer.parseInt(words[3]) : 1;
    }

    private static String joined(String[] words, int from) {
        return String.join(" ", Arrays.asList(words).subList(from, words.length));
    }

    /** The line after its first n words, as typed. */
    private static String rest(String line, int words) {
        return line.stripLeading().split("\\s+", words + 1)[words];
    }

    private static String withoutSlash(String text) {
        return text.startsWith("/") ? text.substring(1) : text;
    }
}

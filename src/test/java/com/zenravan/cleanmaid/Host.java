package com.zenravan.cleanmaid;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.StandInServer;

/**
 * Runs the mod in the stand-in server, in its own game directory, and keeps what it prints.
 */
final class Host {
    /** No easter-egg roll in the cleaned message, no minimum item age; lines added after it land in [general]. */
    static final String QUIET = "[protection]\nminimum_item_age_seconds = 0\n[general]\neaster_egg = false\n";

    private final Path directory;
    private final List<String> output = new ArrayList<>();
    private StandInServer server;

    Host(Path directory) {
        this.directory = directory;
    }

    /** Starts with this cleanmaid-server.toml already on disk. */
    static Host start(Path directory, String toml, String... extraDimensions) throws Exception {
        Host host = new Host(directory);
        // The file is written before the server starts so that the first load reads it.
        host.write("cleanmaid-server.toml", toml);
        return host.start(extraDimensions);
    }

    Host start(String... extraDimensions) throws Exception {
        // Every printed line goes into output, and the mod is loaded by its class name.
        server = new StandInServer(CleanMaidMod.class.getName(), directory, List.of(extraDimensions), output::add);
        return this;
    }

    /** Runs the lines and returns what they printed. */
    List<String> run(String... lines) {
        // This marks where the lines of this call begin.
        int from = output.size();
        for (String line : lines) {
            server.accept(line);
        }
        // The lines are copied because a subList view of the still-growing list throws
        // ConcurrentModificationException once output is added to again.
        return List.copyOf(output.subList(from, output.size()));
    }

    MinecraftServer minecraft() {
        return server.server();
    }

    String read(String configFile) throws IOException {
        return Files.readString(directory.resolve("config/cleanmaid").resolve(configFile));
    }

    void write(String configFile, String text) throws IOException {
        Path path = directory.resolve("config/cleanmaid").resolve(configFile);
        // Creating config/cleanmaid lets files be written before start().
        Files.createDirectories(path.getParent());
        Files.writeString(path, text);
    }

    /**
     * Each part may match a different line, as a substring and in any order.
     */
    static void assertHas(List<String> output, String... parts) {
        for (String part : parts) {
            assertTrue(output.stream().anyMatch(line -> line.contains(part)), () -> "no line with '" + part + "' in " + output);
        }
    }

    static void assertNone(List<String> output, String part) {
        assertTrue(output.stream().noneMatch(line -> line.contains(part)), () -> "a line with '" + part + "' in " + output);
    }
}

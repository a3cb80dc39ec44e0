/*
 * Covers the /cleanmaid command surface through Host: set and reload against the on-disk TOML,
 * item and dimension list edits and their effect on a cleanup, status and help output, permission
 * gating, tab completion, the debug easter egg and its advancement, and migration of legacy list
 * files on first start. Tests either start from defaults or write the config before start, then
 * assert on printed lines by substring or, for config files and completions, by exact text.
 */
package com.zenravan.cleanmaid;

import static com.zenravan.cleanmaid.Host.QUIET;
import static com.zenravan.cleanmaid.Host.assertHas;
import static com.zenravan.cleanmaid.Host.assertNone;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CommandJobsTest {
    @TempDir
    Path dir;

    @Test
    void setAppliesTheValueAndSavesItInTheToml() throws Exception {
        Host host = new Host(dir).start();
        // The short key "interval" is accepted; the file below shows it persists under
        // interval_seconds.
        assertHas(host.run("/cleanmaid set interval 40", "/cleanmaid status"), "[console] (green)已更新配置：interval 40",
                "Interval: 40s");
        assertTrue(host.read("cleanmaid-server.toml").contains("interval_seconds = 40"));
    }

    @Test
    void tomlEditsAreReadWithoutACommandAndABrokenFileKeepsTheLastGoodConfig() throws Exception {
        Host host = new Host(dir).start();
        // The edit lands on disk with no command; status already reports 50 s before the reload.
        host.write("cleanmaid-server.toml", "[general]\ninterval_seconds = 50\n");
        assertHas(host.run("/cleanmaid status", "/cleanmaid reload"), "Interval: 50s", "[console] (green)清洁女仆配置已重新加载。");
        // "= = 3" is not valid TOML: reload reports failure and status keeps the last good 50 s.
        host.write("cleanmaid-server.toml", "[general]\ninterval_seconds = = 3\n");
        assertHas(host.run("/cleanmaid status", "/cleanmaid reload", "/cleanmaid status"), "Interval: 50s",
                "[console] (red)配置重载失败，请检查 cleanmaid-server.toml。");
    }

    @Test
    void itemListsAddRemoveListAndDecideWhatGoes() throws Exception {
        Host host = Host.start(dir, QUIET);
        assertHas(host.run("/cleanmaid item whitelist add minecraft:stone", "/cleanmaid item whitelist list"),
                "[console] (green)物品加入whitelist：minecraft:stone", "[console] (green)Item whitelist:", "[console] (white)minecraft:stone");
        assertTrue(host.read("whitelist.toml").contains("minecraft:stone"));
        // Removing both default blacklist entries, cobblestone and dirt, leaves that list empty.
        assertHas(host.run("/cleanmaid item whitelist remove minecraft:stone", "/cleanmaid item blacklist remove minecraft:dirt",
                "/cleanmaid item blacklist remove minecraft:cobblestone", "/cleanmaid item blacklist list"),
                "[console] (green)物品移出whitelist：minecraft:stone", "[console] (yellow)Item blacklist list is empty.");
        // Blacklisted items go even with clean_item_entities off; whitelisted and other items stay.
        assertHas(host.run("/cleanmaid item blacklist add minecraft:dirt", "/cleanmaid set clean_item_entities false",
                "drop minecraft:overworld minecraft:dirt 2", "drop minecraft:overworld minecraft:stone",
                "drop minecraft:overworld minecraft:diamond", "/cleanmaid clean", "tick 10", "entities"),
                "minecraft:overworld: minecraft:item[minecraft:diamond] x1, minecraft:item[minecraft:stone] x1");
        // With it back on, ordinary items like the stone go, but the whitelisted diamond still
        // stays.
        assertHas(host.run("/cleanmaid set clean_item_entities true", "/cleanmaid clean", "tick 10", "entities"),
                "minecraft:overworld: minecraft:item[minecraft:diamond] x1");
        // A list file that reads as neither JSON nor TOML refuses the add and keeps its entries.
        host.write("whitelist.toml", "items = [\"minecraft:apple\",\n");
        assertHas(host.run("/cleanmaid item whitelist add minecraft:stone"),
                "[console] (red)物品列表修改失败：Invalid TOML-style list file: whitelist.toml");
        // The refused add leaves the file byte-for-byte unchanged.
        assertEquals("items = [\"minecraft:apple\",\n", host.read("whitelist.toml"));
    }

    @Test
    void dimensionListsAddRemoveListAndSkipWhitelistedDimensions() throws Exception {
        Host host = Host.start(dir, QUIET);
        // Dimension ids are checked against the server's dimensions; an unknown one is refused
        // with a reason.
        assertHas(host.run("/cleanmaid dimension whitelist add minecraft:the_nether", "/cleanmaid dimension whitelist list",
                "/cleanmaid dimension blacklist add minecraft:nowhere"),
                "[console] (green)维度加入whitelist：minecraft:the_nether", "[console] (white)minecraft:the_nether",
                "[console] (red)维度列表修改失败：不存在的维度：minecraft:nowhere");
        // The whitelisted nether is skipped while the overworld is cleaned.
        assertHas(host.run("drop minecraft:the_nether minecraft:stone", "drop minecraft:overworld minecraft:stone",
                "/cleanmaid clean", "tick 10", "entities"),
                "minecraft:overworld: none", "minecraft:the_nether: minecraft:item[minecraft:stone] x1");
        // Once removed from the whitelist, the nether is cleaned again.
        assertHas(host.run("/cleanmaid dimension whitelist remove minecraft:the_nether", "/cleanmaid clean", "tick 10", "entities"),
                "[console] (green)维度移出whitelist：minecraft:the_nether", "minecraft:the_nether: none");
    }

    @Test
    void statusWhenIdleAndHelp() throws Exception {
        Host host = new Host(dir).start();
        // Defaults: enabled, a 600 s interval, and no cleanup running.
        assertHas(host.run("/cleanmaid status"), "[console] (green)CleanMaid status", "[console] (white)Enabled: true",
                "[console] (white)Remaining: 600s", "[console] (white)Cleanup: idle");
        assertHas(host.run("/cleanmaid help"), "[console] (green)CleanMaid commands", "[console] (white)/ccb - run cleanup");
    }

    @Test
    void playersBelowThePermissionLevelCannotRunTheCommands() throws Exception {
        Host host = new Host(dir).start();
        // Bob joins at level 2, below the default required level: both commands look unknown to
        // him rather than denied, and nothing starts.
        List<String> out = host.run("join Bob 2", "as Bob /cleanmaid status", "as Bob /ccb");
        assertHas(out, "[chat Bob] (red)Unknown or incomplete command");
        assertNone(out, "CleanMaid status");
        assertNone(out, "started");
        // Lowering permission_level to 2 admits Bob, whose reply goes to his chat.
        assertHas(host.run("/cleanmaid set permission_level 2", "as Bob /cleanmaid status"), "[chat Bob] (green)CleanMaid status");
    }

    @Test
    void tabCompletesCleanArgumentsAndSetKeys() throws Exception {
        Host host = new Host(dir).start();
        // Completions come back as one space-joined line; the leading slash is optional.
        assertEquals(List.of("[tab] item"), host.run("tab cleanmaid clean it"));
        assertEquals(List.of("[tab] minecraft:diamond"), host.run("tab cleanmaid clean item minecraft:dia"));
        // After a dimension is given, only the other clean keys are offered; dm and dimension are
        // not repeated.
        assertEquals(List.of("[tab] item entity uuid force"), host.run("tab cleanmaid clean dm minecraft:the_end "));
        // Both the camelCase and snake_case spelling of a key are offered.
        assertEquals(List.of("[tab] maxItemsPerBatch max_items_per_batch"), host.run("tab /cleanmaid set max"));
        // Boolean keys complete to their two values.
        assertEquals(List.of("[tab] true false"), host.run("tab cleanmaid set debug "));
    }

    @Test
    void easterEggDebugNeedsDebugAndEasterEggAndGrantsTheAdvancementOnce() throws Exception {
        // Each Host here gets its own subdirectory of the one temp dir, so the three configs stay
        // apart; without debug the easter_egg subcommand is not even recognised.
        assertHas(new Host(dir.resolve("plain")).start().run("/cleanmaid easter_egg all"), "(red)Unknown or incomplete command");
        assertHas(Host.start(dir.resolve("off"), "[general]\ndebug = true\neaster_egg = false\n").run("/cleanmaid easter_egg muse"),
                "[console] (red)Easter egg is disabled by config.");
        // easter_egg is left at its default, which this test shows is on.
        Host host = Host.start(dir.resolve("on"), "[general]\ndebug = true\n");
        List<String> out = host.run("join Steve 4", "as Steve /cleanmaid easter_egg advancement");
        assertHas(out, "[advancement Steve] cleanmaid:nine_color_cleanup [九色清扫]", "[chat Steve] Nine-color cleanup advancement granted.");
        // A second grant to the same player reports it as already granted.
        assertHas(host.run("as Steve /cleanmaid easter_egg advancement"),
                "[chat Steve] Nine-color cleanup advancement already granted or unavailable.");
        // From the console there is no player to grant to, so the command is refused.
        assertHas(host.run("/cleanmaid easter_egg advancement"),
                "[console] (red)This debug command must be executed by a player to grant the advancement.");
    }

    @Test
    void aCleanupOfNineItemsOverNineDimensionsGrantsTheAdvancement() throws Exception {
        // Six extra dimensions plus the overworld, nether and end make nine.
        List<String> dimensions = List.of("extra:a", "extra:b", "extra:c", "extra:d", "extra:e", "extra:f");
        Host host = new Host(dir).start(dimensions.toArray(String[]::new));
        // Dirt and cobblestone are the default blacklist, so the nine drops are one item per
        // dimension, all of them candidates for removal.
        List<String> lines = new ArrayList<>(List.of("join Alex 4", "drop minecraft:overworld minecraft:dirt",
                "drop minecraft:the_nether minecraft:dirt", "drop minecraft:the_end minecraft:dirt"));
        dimensions.forEach(dimension -> lines.add("drop " + dimension + " minecraft:cobblestone"));
        host.run(lines.toArray(String[]::new));
        // An unrelated player's command starts the cleanup, yet Alex, who joined earlier, receives
        // the advancement.
        assertHas(host.run("as Alex /cleanmaid clean", "tick 30"), "[advancement Alex] cleanmaid:nine_color_cleanup");
    }

    @Test
    void legacyListsAreCarriedIntoTheNewFilesOnFirstStart() throws Exception {
        Host host = new Host(dir);
        // Legacy layout: dimension lists inside the main config with a mode selecting the
        // whitelist, and items in separate files.
        host.write("cleanmaid-server.toml", "[dimensions]\nmode = \"whitelist\"\nwhitelist = [\"minecraft:the_end\"]\n"
                + "blacklist = [\"minecraft:the_nether\"]\n");
        host.write("item-whitelist.toml", "items = [\"minecraft:apple\", \"minecraft:nope\"]\n");
        host.write("item-blacklist.toml", "items = [\"minecraft:stone\"]\n");
        host.start();
        // Legacy entries move into the new files: the unknown item minecraft:nope is dropped, and
        // under whitelist mode the legacy nether blacklist entry is not carried over.
        assertEquals("{\n  \"items\": [\n    \"minecraft:apple\"\n  ],\n  \"dimensions\": [\n    \"minecraft:the_end\"\n  ]\n}\n",
                host.read("whitelist.toml"));
        assertEquals("{\n  \"items\": [\n    \"minecraft:stone\"\n  ],\n  \"dimensions\": []\n}\n", host.read("blacklist.toml"));
        // Status confirms the mode: the whitelist is enabled with one entry and the blacklist
        // disabled and empty.
        assertHas(host.run("/cleanmaid status"), "Dimension blacklist: enabled=false, entries=0",
                "Dimension whitelist: enabled=true, entries=1");
    }
}

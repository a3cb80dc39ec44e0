/*
 * Exercises timed and manual cleanups end to end through Host, which boots the mod in a fresh game
 * directory per test, feeds it script lines (players joining, drops, spawns, deaths, ticks,
 * commands) and returns the lines printed meanwhile. Each test seeds entities, runs a cleanup,
 * then checks the per-dimension "entities" listing or the player-facing messages by substring.
 * Most tests start from QUIET, so item age and the easter-egg roll do not affect which entities go
 * or what the messages say.
 */
package com.zenravan.cleanmaid;

import static com.zenravan.cleanmaid.Host.QUIET;
import static com.zenravan.cleanmaid.Host.assertHas;
import static com.zenravan.cleanmaid.Host.assertNone;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;
import java.util.UUID;
import java.util.stream.StreamSupport;

import net.minecraft.world.entity.item.ItemEntity;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Every test builds its own Host on the directory JUnit injects, so config files written by one
 * test never reach another.
 */
class CleanupJobsTest {
    @TempDir
    Path dir;

    @Test
    void startWritesTheThreeConfigFilesWithTheirDefaults() throws Exception {
        // No cleanmaid-server.toml exists before start, so the mod writes all three files from its
        // built-in defaults.
        Host host = new Host(dir).start();
        assertTrue(host.read("cleanmaid-server.toml").contains("interval_seconds = 600"));
        // The list files hold JSON despite the .toml name; the exact match pins two-space
        // indentation and the trailing newline, so any change to the writer's formatting fails
        // here.
        assertEquals("{\n  \"items\": [\n    \"minecraft:diamond\",\n    \"minecraft:netherite_ingot\"\n  ],\n  \"dimensions\": []\n}\n",
                host.read("whitelist.toml"));
        assertEquals("{\n  \"items\": [\n    \"minecraft:cobblestone\",\n    \"minecraft:dirt\"\n  ],\n  \"dimensions\": []\n}\n",
                host.read("blacklist.toml"));
    }

    @Test
    void timedCleanupWarnsCountsDownAndCleans() throws Exception {
        // QUIET ends in [general], so the appended interval and countdown keys land in that table.
        Host host = Host.start(dir, QUIET + "interval_seconds = 40\ncountdown_seconds = 3\n");
        // Worked numbers: 40 s at 20 ticks per second is 800 ticks, so 810 covers one full
        // interval, with the 30-second warning, the 3-to-1 countdown and the cleanup of both
        // stones.
        List<String> out = host.run("join Steve", "drop minecraft:overworld minecraft:stone 2", "tick 810");
        assertHas(out, "[actionbar Steve] (red)即将在 30 秒后清理掉落物！", "[sound Steve] minecraft:block.note_block.pling 1.0 1.0",
                "[actionbar Steve] (red)3 秒后清理掉落物！", "[actionbar Steve] (red)1 秒后清理掉落物！",
                "[actionbar Steve] (red)本次已清理 2 个对象");
        // countdown_seconds = 3 caps the countdown, so no 4-second line appears.
        assertNone(out, "4 秒后");
        // A second interval with nothing to remove cleans 0 objects, and by default a zero count
        // is not announced.
        assertNone(host.run("tick 800"), "本次已清理");
        assertHas(host.run("/cleanmaid set broadcast_when_zero true", "tick 800"), "本次已清理 0 个对象");
    }

    @Test
    void manualCleanStartsRefusesASecondAndRestartsTheTimer() throws Exception {
        Host host = Host.start(dir, QUIET);
        // The number after "join" is the player's permission level (see the permission test); the
        // second clean arrives while the first is still running.
        List<String> out = host.run("join Steve 4", "drop minecraft:overworld minecraft:stone", "tick 200",
                "/cleanmaid clean", "/cleanmaid clean", "tick 10", "cleanmaid status");
        // Remaining: 600s after 210 ticks (about 10.5 s) shows the manual cleanup reset the timer,
        // which would otherwise read about 589 s.
        assertHas(out, "[console] CleanMaid cleanup started.", "[console] (red)CleanMaid is already cleaning.",
                "[actionbar Steve] (red)管理员已手动清理，本次已清理 1 个对象", "Remaining: 600s");
        // The /ccb alias rejects any argument and points to the two accepted forms.
        assertHas(host.run("/ccb x"), "[console] (red)/ccb 不支持参数。请使用 /ccb 或 /cleanmaid clean。");
        // Run as a player, the reply goes to that player's chat instead of the console.
        assertHas(host.run("as Steve /ccb"), "[chat Steve] CleanMaid cleanup started.");
    }

    @Test
    void cleanNarrowsToADimensionItemEntityOrUuidAndForceTakesTheRest() throws Exception {
        Host host = Host.start(dir, QUIET);
        host.run("drop minecraft:overworld minecraft:stone", "drop minecraft:the_nether minecraft:stone",
                "drop minecraft:overworld minecraft:diamond", "drop minecraft:overworld minecraft:apple 1 Lucky",
                "spawn minecraft:overworld minecraft:zombie", "spawn minecraft:overworld minecraft:zombie 1 Bob");
        // dm restricts the cleanup to the nether, so only its stone goes and every overworld
        // entity, zombies included, stays.
        assertHas(host.run("/cleanmaid clean dm minecraft:the_nether", "tick 5", "entities"),
                "[entities] minecraft:overworld: minecraft:item[minecraft:apple] x1, minecraft:item[minecraft:diamond] x1, "
                        + "minecraft:item[minecraft:stone] x1, minecraft:zombie x2",
                "[entities] minecraft:the_nether: none");
        // A one-time item cleanup ignores the whitelist.
        assertHas(host.run("/cleanmaid clean item minecraft:diamond", "tick 5", "entities"),
                "minecraft:overworld: minecraft:item[minecraft:apple] x1, minecraft:item[minecraft:stone] x1, minecraft:zombie x2");
        // One of the two zombies goes; the survivor is Bob, since the lookup below still finds a
        // named non-item entity.
        assertHas(host.run("/cleanmaid clean entity minecraft:zombie", "tick 5", "entities"),
                "minecraft:overworld: minecraft:item[minecraft:apple] x1, minecraft:item[minecraft:stone] x1, minecraft:zombie x1");
        // Bob's UUID is taken from the live world: the only custom-named entity that is not an
        // item, because the named apple is an ItemEntity.
        UUID bob = StreamSupport.stream(host.minecraft().overworld().getAllEntities().spliterator(), false)
                .filter(entity -> entity.hasCustomName() && !(entity instanceof ItemEntity)).findFirst().orElseThrow().getUUID();
        assertHas(host.run("/cleanmaid clean uuid " + bob, "tick 30", "entities"),
                "minecraft:overworld: minecraft:item[minecraft:apple] x1, minecraft:item[minecraft:stone] x1");
        // force also removes what the earlier cleanups spared: the whitelisted diamond is already
        // gone, and now the named apple and plain stone go too.
        assertHas(host.run("/cleanmaid clean force", "tick 10", "entities"), "[entities] minecraft:overworld: none");
    }

    @Test
    void protectionKeepsNamedYoungAndDeathDropsUntilForced() throws Exception {
        // Without QUIET the default minimum item age applies, so freshly dropped items are
        // protected.
        Host host = Host.start(dir, "[general]\neaster_egg = false\n");
        host.run("join Steve", "drop minecraft:overworld minecraft:stone 1 Named", "drop minecraft:overworld minecraft:apple",
                "spawn minecraft:overworld minecraft:experience_orb 1 Orby", "spawn minecraft:overworld minecraft:experience_orb",
                "die Steve minecraft:oak_log");
        // After the first cleanup one orb is gone; the young apple, the death-drop log and the
        // named stone remain.
        assertHas(host.run("/cleanmaid clean", "tick 10", "entities"),
                "minecraft:overworld: minecraft:experience_orb x1, minecraft:item[minecraft:apple] x1, "
                        + "minecraft:item[minecraft:oak_log] x1, minecraft:item[minecraft:stone] x1");
        // 600 more ticks (30 s) age the apple past the default minimum, so it goes while the death
        // drop stays.
        assertHas(host.run("tick 600", "/cleanmaid clean", "tick 10", "entities"),
                "minecraft:overworld: minecraft:experience_orb x1, minecraft:item[minecraft:oak_log] x1, minecraft:item[minecraft:stone] x1");
        // Death drops stay protected for 300 seconds on the overworld clock.
        assertHas(host.run("tick 5400", "/cleanmaid clean", "tick 10", "entities"),
                "minecraft:overworld: minecraft:experience_orb x1, minecraft:item[minecraft:stone] x1");
        // force ignores every protection and takes the named stone and the remaining orb.
        assertHas(host.run("/cleanmaid clean force", "tick 10", "entities"), "[entities] minecraft:overworld: none");
    }

    @Test
    void deathDropsGoWithTheOthersWhenTheirProtectionIsOff() throws Exception {
        Host host = Host.start(dir, QUIET);
        // With death-drop protection off and the minimum age at 0 from QUIET, both dropped items
        // go in the same cleanup.
        assertHas(host.run("join Steve", "die Steve minecraft:stone minecraft:apple",
                "/cleanmaid set protect_player_death_drops false", "/cleanmaid clean", "tick 10", "entities"),
                "[entities] minecraft:overworld: none");
    }

    @Test
    void batchesAreCappedAndStatusShowsTheRunningCleanup() throws Exception {
        // Five stones with a batch cap of two take three ticks to clear: 2, 2, then 1.
        Host host = Host.start(dir, QUIET + "max_items_per_batch = 2\n");
        host.run("drop minecraft:overworld minecraft:stone 5", "/cleanmaid clean");
        // After one tick the cleanup is mid-run: 2 removed, 3 left, and status names the dimension
        // and target being processed.
        assertHas(host.run("tick", "/cleanmaid status", "entities"), "(yellow)Cleanup: running",
                "Current dimension: minecraft:overworld", "Current target: minecraft:item", "Removed: 2",
                "minecraft:overworld: minecraft:item[minecraft:stone] x3");
        // The second tick removes two more, leaving one stone.
        assertHas(host.run("tick", "entities"), "minecraft:overworld: minecraft:item[minecraft:stone] x1");
    }

    @Test
    void displaySettingsChooseActionBarChatOrNeither() throws Exception {
        Host host = Host.start(dir, QUIET);
        // Chat on and action bar off routes the result message to chat only.
        List<String> out = host.run("join Steve", "/cleanmaid set use_chat true", "/cleanmaid set use_actionbar false",
                "drop minecraft:overworld minecraft:stone", "/cleanmaid clean", "tick 10");
        assertHas(out, "[chat Steve] (red)管理员已手动清理，本次已清理 1 个对象");
        assertNone(out, "[actionbar");
        // With both outputs off, no line at all is addressed to Steve.
        assertNone(host.run("/cleanmaid set use_chat false", "drop minecraft:overworld minecraft:stone", "/cleanmaid clean",
                "tick 10"), "Steve]");
    }
}

/*
 * Checks that malformed clean arguments, bad set values and invalid TOML are refused with a
 * specific reason and leave the running state and stored config untouched. Each test starts from
 * defaults and asserts exact refusal lines or the unchanged interval.
 */
package com.zenravan.cleanmaid;

import static com.zenravan.cleanmaid.Host.assertHas;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ErrorPathsTest {
    @TempDir
    Path dir;

    @Test
    void badCleanArgumentsAreRefusedWithTheirReasonAndStartNothing() throws Exception {
        Host host = new Host(dir).start();
        // Each entry maps a clean argument string to its expected refusal; Map.ofEntries gives no
        // iteration order, so every case must hold independently of the others.
        Map<String, String> errors = Map.ofEntries(
                Map.entry("bogus x", "不支持的 clean 参数：bogus"),
                Map.entry("item", "clean 参数 item 缺少值。"),
                Map.entry("item=minecraft:stone", "clean 参数使用空格分隔，例如 item <item_id>；force 不需要值。"),
                Map.entry("item a=b", "clean 参数使用空格分隔，例如 item <value>。"),
                Map.entry("dimension minecraft:overworld dm minecraft:the_end", "dimension 和 dm 只能使用其中一个。"),
                Map.entry("item minecraft:stone item minecraft:dirt", "重复的 clean 参数：item"),
                Map.entry("item stone", "item 必须是完整 ResourceLocation，例如 namespace:path。"),
                Map.entry("item minecraft:nope", "不存在的物品：minecraft:nope"),
                Map.entry("entity minecraft:nope", "不存在的实体类型：minecraft:nope"),
                Map.entry("dm minecraft:nowhere", "不存在的维度：minecraft:nowhere"),
                Map.entry("item minecraft:stone entity minecraft:zombie", "item 参数只能与 entity minecraft:item 组合。"),
                Map.entry("uuid nope", "uuid 格式不正确：nope"));
        // Each refusal must print exactly one red line and nothing else; the arguments string
        // labels the failing case.
        errors.forEach((arguments, reason) ->
                assertEquals(java.util.List.of("[console] (red)" + reason), host.run("/cleanmaid clean " + arguments), arguments));
        // No refused clean may have started a cleanup.
        assertHas(host.run("/cleanmaid status"), "Cleanup: idle");
    }

    @Test
    void badSetValuesAreRefusedAndTheFileKeepsItsValue() throws Exception {
        Host host = new Host(dir).start();
        // Four failure kinds: unknown key, non-boolean value, out-of-range value, and the
        // key=value form.
        assertHas(host.run("/cleanmaid set nosuch 1", "/cleanmaid set debug yes", "/cleanmaid set interval 0",
                        "/cleanmaid set interval=5 x"),
                "[console] (red)配置修改失败：不支持的配置键：nosuch", "[console] (red)配置修改失败：debug 必须是 true 或 false",
                "[console] (red)配置修改失败：interval 超出范围", "[console] (red)参数格式应为：set <key> <value>，不要使用等号。");
        // The refused interval 0 never reaches the file, which still holds the default 600.
        assertTrue(host.read("cleanmaid-server.toml").contains("interval_seconds = 600"));
    }

    @Test
    void tomlValuesOfTheWrongTypeOrRangeAndUnknownTagsFailTheReload() throws Exception {
        Host host = new Host(dir).start();
        // A valid reload of 45 first sets the last good config that every failing case must keep.
        host.write("cleanmaid-server.toml", "[general]\ninterval_seconds = 45\n");
        assertHas(host.run("/cleanmaid reload"), "(green)清洁女仆配置已重新加载。");
        // Bad cases in order: a string for an integer, a number for a boolean, interval 0 out of
        // range, volume 11.0 out of range, and an unknown tag in a message.
        for (String bad : new String[] {"[general]\ninterval_seconds = \"abc\"\n", "[general]\nenabled = 5\n",
                "[general]\ninterval_seconds = 0\n", "[sound]\nwarning_sound_volume = 11.0\n", "[messages]\nwarning = \"<blue>hi\"\n"}) {
            host.write("cleanmaid-server.toml", bad);
            assertHas(host.run("/cleanmaid reload", "/cleanmaid status"), "[console] (red)配置重载失败，请检查 cleanmaid-server.toml。",
                    "Interval: 45s");
        }
    }
}

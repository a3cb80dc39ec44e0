// Stand-in for NeoForge's ModContainer: keeps the configs a mod registers, for the host to load.
package net.neoforged.fml;

import java.util.ArrayList;
import java.util.List;

import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.ModConfigSpec;

public class ModContainer {
    private final List<ModConfig> configs = new ArrayList<>();

    /**
     * The type is ignored, unlike NeoForge.
     */
    public void registerConfig(ModConfig.Type type, ModConfigSpec spec, String fileName) {
        configs.add(new ModConfig(spec, fileName));
    }

    public List<ModConfig> getConfigs() {
        return configs;
    }
}

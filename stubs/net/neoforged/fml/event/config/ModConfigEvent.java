// Stand-in for NeoForge's ModConfigEvent: posted on the mod bus when a config is loaded and when its
// file changes.
package net.neoforged.fml.event.config;

import net.neoforged.fml.config.ModConfig;

public abstract class ModConfigEvent {
    private final ModConfig config;

    protected ModConfigEvent(ModConfig config) {
        this.config = config;
    }

    public ModConfig getConfig() {
        return config;
    }

    public static final class Loading extends ModConfigEvent {
        public Loading(ModConfig config) {
            super(config);
        }
    }

    public static final class Reloading extends ModConfigEvent {
        public Reloading(ModConfig config) {
            super(config);
        }
    }
}

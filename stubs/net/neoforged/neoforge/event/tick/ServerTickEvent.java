// Stand-in for NeoForge's ServerTickEvent: Post is posted on the game bus once a tick, after the levels tick.
package net.neoforged.neoforge.event.tick;

import net.minecraft.server.MinecraftServer;

public abstract class ServerTickEvent {
    private final MinecraftServer server;

    protected ServerTickEvent(MinecraftServer server) {
        this.server = server;
    }

    public MinecraftServer getServer() {
        return server;
    }

    public static final class Post extends ServerTickEvent {
        public Post(MinecraftServer server) {
            super(server);
        }
    }
}

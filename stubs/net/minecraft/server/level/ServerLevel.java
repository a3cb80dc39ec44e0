// Stand-in for Minecraft's ServerLevel: one dimension and the entities in it.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

/**
 * Keeps entities in a plain list, and game time is the server's tick count, whereas Minecraft
 * reads it from level data.
 */
public class ServerLevel extends Level {
    private final MinecraftServer server;
    private final ResourceKey<Level> dimension;
    private final List<Entity> entities = new ArrayList<>();

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension) {
        this.server = server;
        this.dimension = dimension;
    }

    public ResourceKey<Level> dimension() {
        return dimension;
    }

    /** The server's one clock, shared by all levels. */
    public long getGameTime() {
        return server.getTickCount();
    }

    public Iterable<Entity> getAllEntities() {
        return entities;
    }

    public void addFreshEntity(Entity entity) {
        entities.add(entity);
    }

    public void removeEntity(Entity entity) {
        entities.remove(entity);
    }

    public void tick() {
        List.copyOf(entities).forEach(Entity::tick);
    }
}

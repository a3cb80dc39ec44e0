// Stand-in for Minecraft's Entity: something in a level, with a type, a UUID and maybe a custom name.
package net.minecraft.world.entity;

import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;

public class Entity {
    private final EntityType<?> type;
    private final ServerLevel level;
    private final UUID uuid = UUID.randomUUID();
    private Component customName;

    public Entity(EntityType<?> type, ServerLevel level) {
        this.type = type;
        this.level = level;
    }

    public EntityType<?> getType() {
        return type;
    }

    public UUID getUUID() {
        return uuid;
    }

    public ServerLevel level() {
        return level;
    }

    /** Removes the entity from its level for good. */
    public void discard() {
        level.removeEntity(this);
    }

    public boolean hasCustomName() {
        return customName != null;
    }

    public void setCustomName(Component name) {
        this.customName = name;
    }

    /** Called once a server tick while the entity is in its level. */
    public void tick() {
    }
}

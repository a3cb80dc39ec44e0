// Stand-in for Minecraft's LivingEntity: an entity that can die and drop items.
package net.minecraft.world.entity;

import net.minecraft.server.level.ServerLevel;

public class LivingEntity extends Entity {
    public LivingEntity(EntityType<?> type, ServerLevel level) {
        super(type, level);
    }
}

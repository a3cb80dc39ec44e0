// Stand-in for Minecraft's EntityType: the kinds of entity the mod cleans, registered in BuiltInRegistries.
package net.minecraft.world.entity;

import net.minecraft.world.entity.item.ItemEntity;

public final class EntityType<T extends Entity> {
    public static final EntityType<ItemEntity> ITEM = new EntityType<>();
    public static final EntityType<Entity> EXPERIENCE_ORB = new EntityType<>();
    public static final EntityType<Entity> ARROW = new EntityType<>();
    public static final EntityType<Entity> TRIDENT = new EntityType<>();
    public static final EntityType<Entity> SNOWBALL = new EntityType<>();
    public static final EntityType<Entity> EGG = new EntityType<>();
}

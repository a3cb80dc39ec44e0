// Stand-in for Minecraft's ItemEntity: an item stack lying in a level, aging a tick at a time.
package net.minecraft.world.entity.item;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;

public final class ItemEntity extends Entity {
    private final ItemStack stack;
    private int age;

    public ItemEntity(ServerLevel level, ItemStack stack) {
        super(EntityType.ITEM, level);
        this.stack = stack;
    }

    public ItemStack getItem() {
        return stack;
    }

    public int getAge() {
        return age;
    }

    @Override
    public void tick() {
        age++;
    }
}

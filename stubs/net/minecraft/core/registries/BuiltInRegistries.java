// Stand-in for Minecraft's BuiltInRegistries: a small set of vanilla items, entity types and sounds.
package net.minecraft.core.registries;

import java.util.List;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;

public final class BuiltInRegistries {
    public static final Registry<Item> ITEM = new Registry<>();
    public static final Registry<EntityType<?>> ENTITY_TYPE = new Registry<>();
    public static final Registry<SoundEvent> SOUND_EVENT = new Registry<>();

    static {
        // Only these few items exist in this stub, so getOptional finds no other vanilla item id,
        // air included.
        for (String item : List.of("stone", "cobblestone", "dirt", "diamond", "netherite_ingot", "apple", "oak_log")) {
            ITEM.register("minecraft:" + item, new Item());
        }
        ENTITY_TYPE.register("minecraft:item", EntityType.ITEM);
        ENTITY_TYPE.register("minecraft:experience_orb", EntityType.EXPERIENCE_ORB);
        ENTITY_TYPE.register("minecraft:arrow", EntityType.ARROW);
        ENTITY_TYPE.register("minecraft:trident", EntityType.TRIDENT);
        ENTITY_TYPE.register("minecraft:snowball", EntityType.SNOWBALL);
        ENTITY_TYPE.register("minecraft:egg", EntityType.EGG);
        ENTITY_TYPE.register("minecraft:zombie", new EntityType<>());
        for (String sound : List.of("block.note_block.pling", "entity.experience_orb.pickup")) {
            SOUND_EVENT.register("minecraft:" + sound, new SoundEvent(ResourceLocation.parse(sound)));
        }
    }

    private BuiltInRegistries() {
    }
}

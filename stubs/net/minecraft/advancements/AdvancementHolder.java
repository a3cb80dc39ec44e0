// Stand-in for Minecraft's AdvancementHolder: a loaded advancement, with its criteria and title.
package net.minecraft.advancements;

import java.util.List;

import net.minecraft.resources.ResourceLocation;

public record AdvancementHolder(ResourceLocation id, List<String> criteria, String title) {
}

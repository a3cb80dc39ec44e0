// Stand-in for Minecraft's DataComponentType: the key of one kind of data an item stack can carry.
package net.minecraft.core.component;

public final class DataComponentType<T> {
}

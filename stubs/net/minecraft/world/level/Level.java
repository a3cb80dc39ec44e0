// Stand-in for Minecraft's Level: the type that dimension keys are keyed by; ServerLevel does the work.
package net.minecraft.world.level;

public abstract class Level {
}

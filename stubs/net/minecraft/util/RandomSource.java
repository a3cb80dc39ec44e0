// Stand-in for Minecraft's RandomSource: random numbers for game logic.
package net.minecraft.util;

import java.util.concurrent.ThreadLocalRandom;

public final class RandomSource {
    private RandomSource() {
    }

    public static RandomSource createNewThreadLocalInstance() {
        return new RandomSource();
    }

    public double nextDouble() {
        return ThreadLocalRandom.current().nextDouble();
    }
}

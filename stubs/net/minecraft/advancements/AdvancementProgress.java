// Stand-in for Minecraft's AdvancementProgress: which criteria of an advancement a player still lacks.
package net.minecraft.advancements;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public final class AdvancementProgress {
    private final Set<String> remaining;

    public AdvancementProgress(List<String> criteria) {
        this.remaining = new LinkedHashSet<>(criteria);
    }

    public Iterable<String> getRemainingCriteria() {
        return new ArrayList<>(remaining);
    }

    /** True when the criterion was still missing. */
    public boolean grantProgress(String criterion) {
        return remaining.remove(criterion);
    }

    public boolean isDone() {
        return remaining.isEmpty();
    }
}

// Stand-in for Minecraft's PlayerAdvancements: one player's progress; a completed advancement is printed
// as an [advancement NAME] line.
package net.minecraft.server;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.advancements.AdvancementProgress;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;

public class PlayerAdvancements {
    private final ServerPlayer player;
    private final Map<ResourceLocation, AdvancementProgress> progress = new HashMap<>();

    public PlayerAdvancements(ServerPlayer player) {
        this.player = player;
    }

    public AdvancementProgress getOrStartProgress(AdvancementHolder advancement) {
        return progress.computeIfAbsent(advancement.id(), id -> new AdvancementProgress(advancement.criteria()));
    }

    /** True when the criterion was newly granted. */
    public boolean award(AdvancementHolder advancement, String criterion) {
        AdvancementProgress current = getOrStartProgress(advancement);
        if (!current.grantProgress(criterion)) {
            return false;
        }
        if (current.isDone()) {
            // Completion only prints this line here; the game also grants the advancement's
            // rewards and may announce it in chat.
            player.server.print("[advancement " + player.getScoreboardName() + "] " + advancement.id() + " [" + advancement.title() + "]");
        }
        return true;
    }
}

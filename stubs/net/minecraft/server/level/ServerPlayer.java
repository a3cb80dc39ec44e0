// Stand-in for Minecraft's ServerPlayer: a connected player; what reaches it is printed as
// [chat NAME], [actionbar NAME] or [sound NAME] lines.
package net.minecraft.server.level;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.PlayerAdvancements;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;

/**
 * Prints chat, action-bar text and sounds to the server output instead of sending packets as
 * Minecraft does, and ignores the sound source argument.
 */
public class ServerPlayer extends LivingEntity {
    public final MinecraftServer server;
    private final String name;
    private final int permissionLevel;
    private final PlayerAdvancements advancements = new PlayerAdvancements(this);

    public ServerPlayer(MinecraftServer server, ServerLevel level, String name, int permissionLevel) {
        super(new EntityType<>(), level);
        this.server = server;
        this.name = name;
        this.permissionLevel = permissionLevel;
    }

    public String getScoreboardName() {
        return name;
    }

    public int getPermissionLevel() {
        return permissionLevel;
    }

    public void displayClientMessage(Component message, boolean actionBar) {
        server.print("[" + (actionBar ? "actionbar " : "chat ") + name + "] " + message);
    }

    public void sendSystemMessage(Component message) {
        displayClientMessage(message, false);
    }

    public void playNotifySound(SoundEvent sound, SoundSource source, float volume, float pitch) {
        server.print("[sound " + name + "] " + sound.getLocation() + " " + volume + " " + pitch);
    }

    public PlayerAdvancements getAdvancements() {
        return advancements;
    }
}

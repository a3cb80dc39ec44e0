/*
 * Plays the configured warning sound to every online player, using the configured volume and
 * pitch, but only when warning sounds are enabled.
 */
package com.zenravan.cleanmaid.sound;

import com.zenravan.cleanmaid.config.RuntimeConfig;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;

public final class SoundModule {
    public void playWarning(MinecraftServer server, RuntimeConfig config) {
        if (!config.sound().warningSoundEnabled()) {
            return;
        }
        // The sound is looked up once per call in the sound-event registry by the configured key
        // and then reused for each player.
        SoundEvent sound = BuiltInRegistries.SOUND_EVENT.get(config.sound().warningSound());
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            player.playNotifySound(sound, SoundSource.MASTER, config.sound().warningSoundVolume(), config.sound().warningSoundPitch());
        }
    }
}

/*
 * Mod entry point that registers the server config file and creates the single controller. It
 * routes game events and config events to that controller. Config registration happens before the
 * controller is built, and the controller's constructor initializes config.
 */
package com.zenravan.cleanmaid;

import com.mojang.logging.LogUtils;
import com.zenravan.cleanmaid.config.CleanMaidConfigSpec;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.living.LivingDropsEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

import org.slf4j.Logger;

@Mod(CleanMaidMod.MOD_ID)
public final class CleanMaidMod {
    public static final String MOD_ID = "cleanmaid";
    private static final Logger LOGGER = LogUtils.getLogger();

    private final CleanMaidController controller;

    public CleanMaidMod(IEventBus modBus, ModContainer container) {
        // The spec is registered as a COMMON config stored in a cleanmaid subfolder of the config
        // directory.
        container.registerConfig(ModConfig.Type.COMMON, CleanMaidConfigSpec.SPEC, "cleanmaid/cleanmaid-server.toml");

        this.controller = new CleanMaidController(LOGGER);

        // Tick, command and drop events come from the game bus, config events from the mod bus, so they
        // are registered on different buses.
        NeoForge.EVENT_BUS.addListener(this::onServerTick);
        // Game-bus listeners go through private methods of this class, which pass the event
        // straight to the controller.
        NeoForge.EVENT_BUS.addListener(this::onRegisterCommands);
        NeoForge.EVENT_BUS.addListener(this::onLivingDrops);
        // Config listeners are bound directly to the controller's methods, which filter by spec
        // themselves.
        modBus.addListener(controller::onConfigLoading);
        modBus.addListener(controller::onConfigReloading);
    }

    private void onServerTick(ServerTickEvent.Post event) {
        controller.onServerTick(event);
    }

    private void onRegisterCommands(RegisterCommandsEvent event) {
        controller.onRegisterCommands(event);
    }

    private void onLivingDrops(LivingDropsEvent event) {
        controller.onLivingDrops(event);
    }
}

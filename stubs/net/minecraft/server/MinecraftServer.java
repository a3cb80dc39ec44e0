// Stand-in for Minecraft's MinecraftServer: its levels, players, advancements and one game clock; what
// reaches a player or the console goes to the output it is given.
package net.minecraft.server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.Level;

public class MinecraftServer {
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final PlayerList playerList = new PlayerList();
    private final ServerAdvancementManager advancements = new ServerAdvancementManager();
    private final Consumer<String> output;
    private int tickCount;

    /** The overworld, the nether and the end, then each extra dimension id, as a datapack adds them. */
    public MinecraftServer(List<String> extraDimensions, Consumer<String> output) {
        this.output = output;
        List<String> ids = new ArrayList<>(List.of("minecraft:overworld", "minecraft:the_nether", "minecraft:the_end"));
        ids.addAll(extraDimensions);
        for (String id : ids) {
            ResourceKey<Level> key = ResourceKey.create(Registries.DIMENSION, ResourceLocation.parse(id));
            levels.put(key, new ServerLevel(this, key));
        }
    }

    public ServerLevel overworld() {
        return levels.values().iterator().next();
    }

    public ServerLevel getLevel(ResourceKey<Level> key) {
        return levels.get(key);
    }

    public Iterable<ServerLevel> getAllLevels() {
        return levels.values();
    }

    public Set<ResourceKey<Level>> levelKeys() {
        return levels.keySet();
    }

    public PlayerList getPlayerList() {
        return playerList;
    }

    public ServerAdvancementManager getAdvancements() {
        return advancements;
    }

    public int getTickCount() {
        return tickCount;
    }

    /** One game tick: the clock moves on and every entity in every level ticks. */
    public void tickServer() {
        tickCount++;
        levels.values().forEach(ServerLevel::tick);
    }

    public void print(String line) {
        output.accept(line);
    }
}

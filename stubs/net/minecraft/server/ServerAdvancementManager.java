// Stand-in for Minecraft's ServerAdvancementManager: advancements read from data/<namespace>/advancement/<path>.json
// on the classpath (the mods' resources).
package net.minecraft.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.resources.ResourceLocation;

public class ServerAdvancementManager {
    /** Null when no data file holds the advancement. */
    public AdvancementHolder get(ResourceLocation id) {
        // The file is read again on each call, where the game looks the id up among the
        // advancements it loaded with its data.
        String resource = "/data/" + id.getNamespace() + "/advancement/" + id.getPath() + ".json";
        try (InputStream in = ServerAdvancementManager.class.getResourceAsStream(resource)) {
            if (in == null) {
                return null;
            }
            JsonObject json = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
            JsonElement title = json.getAsJsonObject("display").get("title");
            return new AdvancementHolder(id, new ArrayList<>(json.getAsJsonObject("criteria").keySet()),
                    title.isJsonPrimitive() ? title.getAsString() : title.getAsJsonObject().get("text").getAsString());
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        }
    }
}

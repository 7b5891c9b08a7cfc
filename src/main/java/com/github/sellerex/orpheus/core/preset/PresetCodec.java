package com.github.sellerex.orpheus.core.preset;

import com.github.sellerex.orpheus.core.model.MusicContext;
import com.github.sellerex.orpheus.core.model.TrackCatalog;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

/**
 * Converts a {@link Preset} to and from its JSON object form. Pure Gson: no Minecraft or NeoForge types,
 * so it is unit-testable headless.
 *
 * <p>Encoding writes each context's tracks as an id→weight map. Decoding canonicalizes every id through
 * the {@link TrackCatalog} — see {@link #decodeContext}.
 */
public final class PresetCodec {

    private PresetCodec() {
    }

    /** Encodes a preset for persistence. */
    public static JsonObject encode(Preset preset) {
        JsonObject root = new JsonObject();
        root.addProperty("name", preset.name());
        root.addProperty("enabled", preset.enabled());
        root.addProperty("nowPlayingToast", preset.nowPlayingToast());

        JsonArray blacklist = new JsonArray();
        for (String trackId : preset.blacklisted()) {
            blacklist.add(trackId);
        }
        root.add("blacklist", blacklist);

        JsonObject contextsJson = new JsonObject();
        for (MusicContext context : MusicContext.values()) {
            ContextSettings settings = preset.settings(context);
            JsonObject settingsJson = new JsonObject();
            settingsJson.addProperty("managed", settings.managed());
            settingsJson.addProperty("minDelaySeconds", settings.minDelaySeconds());
            settingsJson.addProperty("maxDelaySeconds", settings.maxDelaySeconds());
            settingsJson.addProperty("repeatAvoidance", settings.repeatAvoidance());

            JsonObject tracks = new JsonObject();
            for (Map.Entry<String, Integer> entry : settings.weights().entrySet()) {
                tracks.addProperty(entry.getKey(), entry.getValue());
            }
            settingsJson.add("tracks", tracks);
            contextsJson.add(context.name(), settingsJson);
        }
        root.add("contexts", contextsJson);
        return root;
    }

    /**
     * Decodes a preset, starting from defaults and overriding each field the JSON carries.
     * {@code fallbackName} is used when the file carries no name. Every saved track id, including
     * blacklist entries, is passed through {@link TrackCatalog#canonicalId}.
     */
    public static Preset decode(JsonObject root, String fallbackName, TrackCatalog catalog) {
        String name = fallbackName;
        if (root.has("name") && root.get("name").isJsonPrimitive()) {
            name = root.get("name").getAsString();
        }

        Preset preset = Preset.defaults(name, catalog);
        if (root.has("enabled") && root.get("enabled").isJsonPrimitive()) {
            preset.setEnabled(root.get("enabled").getAsBoolean());
        }
        if (root.has("nowPlayingToast") && root.get("nowPlayingToast").isJsonPrimitive()) {
            preset.setNowPlayingToast(root.get("nowPlayingToast").getAsBoolean());
        }

        if (root.has("blacklist") && root.get("blacklist").isJsonArray()) {
            for (JsonElement element : root.getAsJsonArray("blacklist")) {
                preset.blacklist(catalog.canonicalId(element.getAsString()));
            }
        }

        if (root.has("contexts") && root.get("contexts").isJsonObject()) {
            JsonObject contextsJson = root.getAsJsonObject("contexts");
            for (MusicContext context : MusicContext.values()) {
                if (contextsJson.has(context.name()) && contextsJson.get(context.name()).isJsonObject()) {
                    decodeContext(contextsJson.getAsJsonObject(context.name()),
                            preset.settings(context), catalog);
                }
            }
        }
        return preset;
    }

    private static void decodeContext(JsonObject json, ContextSettings settings, TrackCatalog catalog) {
        if (json.has("managed")) {
            settings.setManaged(json.get("managed").getAsBoolean());
        }
        if (json.has("maxDelaySeconds")) {
            settings.setMaxDelaySeconds(json.get("maxDelaySeconds").getAsInt());
        }
        if (json.has("minDelaySeconds")) {
            settings.setMinDelaySeconds(json.get("minDelaySeconds").getAsInt());
        }
        if (json.has("repeatAvoidance")) {
            settings.setRepeatAvoidance(json.get("repeatAvoidance").getAsInt());
        }
        if (json.has("tracks") && json.get("tracks").isJsonObject()) {
            // Saved tracks replace the default selection; ids that canonicalize to the same track keep
            // the highest saved weight.
            for (String key : settings.weights().keySet().toArray(new String[0])) {
                settings.exclude(key);
            }
            for (Map.Entry<String, JsonElement> entry : json.getAsJsonObject("tracks").entrySet()) {
                String id = catalog.canonicalId(entry.getKey());
                int weight = entry.getValue().getAsInt();
                settings.setWeight(id, Math.max(weight, settings.weight(id)));
            }
        }
    }
}

// Stand-in for Minecraft's SoundManager: sound events from the resources' sounds.json files, played by the engine.
package net.minecraft.client.sounds;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.sounds.SoundSource;

public class SoundManager {

    private final SoundEngine soundEngine = new SoundEngine();
    private final Map<Identifier, Identifier> files = new HashMap<>();
    private ResourceManager resources;

    /** Reads every sounds.json of the resources; the topmost definition of an event wins. */
    public void reload(ResourceManager resourceManager) {
        resources = resourceManager;
        files.clear();
        for (String namespace : resourceManager.getNamespaces()) {
            for (Resource resource : resourceManager.getResourceStack(Identifier.fromNamespaceAndPath(namespace, "sounds.json"))) {
                try (Reader reader = new InputStreamReader(resource.open(), StandardCharsets.UTF_8)) {
                    for (Map.Entry<String, JsonElement> event : JsonParser.parseReader(reader).getAsJsonObject().entrySet()) {
                        // Takes only each event's first sound; Minecraft keeps them all and picks
                        // one by weight.
                        JsonElement sound = event.getValue().getAsJsonObject().getAsJsonArray("sounds").get(0);
                        String name = sound.isJsonObject() ? ((JsonObject) sound).get("name").getAsString() : sound.getAsString();
                        files.putIfAbsent(Identifier.fromNamespaceAndPath(namespace, event.getKey()), Identifier.parse(name, namespace));
                    }
                } catch (IOException | RuntimeException exception) {
                    System.out.println("[sound] unreadable " + namespace + ":sounds.json: " + exception.getMessage());
                }
            }
        }
    }

    /** Plays an event: the game's own music needs no file, any other event plays only if its file is there. */
    public void play(SoundInstance instance) {
        Identifier event = instance.getLocation();
        // Every minecraft-namespace event plays with no lookup, unlike Minecraft, which resolves
        // it like any other event.
        if (event.getNamespace().equals("minecraft")) {
            soundEngine.play(instance, event.toString(), -1);
            return;
        }
        Identifier file = files.get(event);
        if (file == null) {
            System.out.println("[sound] missing " + event + ": no such sound event");
            return;
        }
        Identifier path = Identifier.fromNamespaceAndPath(file.getNamespace(), "sounds/" + file.getPath() + ".ogg");
        Optional<Resource> resource = resources.getResource(path);
        if (resource.isEmpty()) {
            System.out.println("[sound] missing " + event + ": no file " + path);
            return;
        }
        soundEngine.play(instance, event + " (" + path + ")", resource.get().size());
    }

    public boolean isActive(SoundInstance instance) {
        return soundEngine.isActive(instance);
    }

    public void stop(SoundInstance instance) {
        soundEngine.stop(playing -> playing == instance);
    }

    /** Stops the sounds of a source; of one event only when {@code id} is given. */
    public void stop(Identifier id, SoundSource source) {
        // A null source matches only sounds whose source is null; Minecraft then stops by id
        // alone, or everything when id is null too.
        soundEngine.stop(playing -> playing.getSource() == source && (id == null || id.equals(playing.getLocation())));
    }

    public void stop() {
        soundEngine.stop(playing -> true);
    }

    public void tick() {
        soundEngine.tick();
    }
}

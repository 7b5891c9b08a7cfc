/*
 * Loads the shipped tracks.json through TrackCatalog and sounds.json through Gson from the
 * classpath, and checks that they match one to one. Each track's event must be a valid lowercase
 * id with exactly one streamed sound, whose name resolves to the track's file.
 */
package com.github.sellerex.orpheus.core.model;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

class ShippedCatalogTest {

    @Test
    void everyShippedTrackHasASoundEventStreamingItsOwnFile() throws IOException {
        TrackCatalog catalog;
        try (InputStream stream = open("/assets/orpheus/tracks.json")) {
            catalog = TrackCatalog.read(stream);
        }
        JsonObject sounds;
        try (Reader reader = new InputStreamReader(open("/assets/orpheus/sounds.json"), StandardCharsets.UTF_8)) {
            sounds = JsonParser.parseReader(reader).getAsJsonObject();
        }
        assertFalse(catalog.all().isEmpty());
        // Equal sizes plus the per-track checks below mean no sound event lacks a track.
        assertEquals(catalog.size(), sounds.size(), "one sound event per track");
        for (Track track : catalog.all()) {
            String event = track.event();
            // Only lowercase letters, digits and / . _ - are accepted.
            assertTrue(event.matches("[a-z0-9/._-]+"), "invalid event " + event);
            assertTrue(sounds.has(event), "no sound event " + event);
            JsonArray entries = sounds.getAsJsonObject(event).getAsJsonArray("sounds");
            assertEquals(1, entries.size(), event);
            JsonObject sound = entries.get(0).getAsJsonObject();
            String name = sound.get("name").getAsString();
            String expected = track.fileNamespace() + ":" + track.filePath();
            // A name without a namespace counts as orpheus, so unused/first is compared as
            // orpheus:unused/first.
            assertEquals(expected, name.contains(":") ? name : "orpheus:" + name, event);
            assertTrue(sound.get("stream").getAsBoolean(), event);
        }
    }

    private static InputStream open(String path) {
        InputStream stream = ShippedCatalogTest.class.getResourceAsStream(path);
        // A missing resource fails with its path instead of a null-stream error during parsing.
        assertNotNull(stream, "missing " + path);
        return stream;
    }
}

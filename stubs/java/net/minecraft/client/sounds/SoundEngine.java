// Stand-in for Minecraft's SoundEngine: the playing channels, advanced each tick; prints what is heard.
package net.minecraft.client.sounds;

import com.mojang.blaze3d.audio.Channel;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Predicate;

import net.minecraft.client.resources.sounds.SoundInstance;

public class SoundEngine {

    private final Map<SoundInstance, ChannelAccess.ChannelHandle> instanceToChannel = new LinkedHashMap<>();

    void play(SoundInstance instance, String name, long size) {
        instanceToChannel.put(instance, new ChannelAccess.ChannelHandle(new Channel(name, size)));
        // Only logs the start; Minecraft's engine opens an OpenAL source and streams or buffers
        // the audio.
        System.out.println("[sound] play " + name);
    }

    boolean isActive(SoundInstance instance) {
        return instanceToChannel.containsKey(instance);
    }

    void stop(Predicate<SoundInstance> which) {
        remove(entry -> which.test(entry.getKey()), "stop");
    }

    void tick() {
        remove(entry -> entry.getValue().channel().advance(), "ended");
    }

    private void remove(Predicate<Map.Entry<SoundInstance, ChannelAccess.ChannelHandle>> which, String event) {
        instanceToChannel.entrySet().removeIf(entry -> {
            boolean removed = which.test(entry);
            if (removed) {
                System.out.println("[sound] " + event + " " + entry.getValue().channel().name());
            }
            return removed;
        });
    }
}

// Stand-in for Minecraft's SoundEngine: the playing channels, advanced each tick; prints what is heard.
package net.minecraft.client.sounds;

import com.mojang.blaze3d.audio.Channel;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Predicate;

import net.minecraft.client.resources.sounds.SoundInstance;

public class SoundEngine {

    private final Map<SoundInstance, ChannelAccess.ChannelHandle> instanceToChannel = new LinkedHashMap<>();
    private final Map<SoundInstance, String> names = new LinkedHashMap<>();

    void play(SoundInstance instance, String name, long size) {
        instanceToChannel.put(instance, new ChannelAccess.ChannelHandle(new Channel(name, size)));
        names.put(instance, name);
        System.out.println("[sound] play " + name);
    }

    boolean isActive(SoundInstance instance) {
        return instanceToChannel.containsKey(instance);
    }

    void stop(Predicate<SoundInstance> which) {
        for (SoundInstance instance : names.keySet().toArray(new SoundInstance[0])) {
            if (which.test(instance)) {
                instanceToChannel.remove(instance);
                System.out.println("[sound] stop " + names.remove(instance));
            }
        }
    }

    void tick() {
        Iterator<Map.Entry<SoundInstance, ChannelAccess.ChannelHandle>> playing = instanceToChannel.entrySet().iterator();
        while (playing.hasNext()) {
            Map.Entry<SoundInstance, ChannelAccess.ChannelHandle> entry = playing.next();
            if (entry.getValue().channel().advance()) {
                playing.remove();
                System.out.println("[sound] ended " + names.remove(entry.getKey()));
            }
        }
    }
}

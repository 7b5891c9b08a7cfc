// Stand-in for Minecraft's MusicManager: plays the situational music whenever it plays nothing.
package net.minecraft.client.sounds;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.sounds.Music;

public final class MusicManager {

    private final Minecraft minecraft;
    private SoundInstance currentMusic;

    public MusicManager(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    public void tick() {
        Music music = minecraft.getSituationalMusic();
        // Starts the next track at once, where Minecraft first waits a random delay.
        if (music != null && (currentMusic == null || !minecraft.getSoundManager().isActive(currentMusic))) {
            currentMusic = SimpleSoundInstance.forMusic(music.sound().value());
            minecraft.getSoundManager().play(currentMusic);
        }
    }

    public void stopPlaying() {
        if (currentMusic != null) {
            minecraft.getSoundManager().stop(currentMusic);
            currentMusic = null;
        }
    }
}

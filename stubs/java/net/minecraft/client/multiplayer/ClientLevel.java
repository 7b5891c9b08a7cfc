// Stand-in for Minecraft's ClientLevel: a world the player is in.
package net.minecraft.client.multiplayer;

import net.minecraft.sounds.Music;

public final class ClientLevel {

    private final Music music;

    public ClientLevel(Music music) {
        this.music = music;
    }

    /** The music of the place the player is in. */
    public Music music() {
        return music;
    }
}

// Stand-in for Minecraft's audio channel (blaze3d): reads through its file at a fixed rate, nothing is decoded.
package com.mojang.blaze3d.audio;

public final class Channel {

    /** Bytes read a tick: about a 160 kbit/s Vorbis stream at 20 ticks a second. */
    private static final int BYTES_PER_TICK = 1024;

    private final String name;
    private final long size;
    private long position;
    private boolean paused;

    /** A channel for {@code size} bytes; a negative size never ends (the game's own music). */
    public Channel(String name, long size) {
        this.name = name;
        this.size = size;
    }

    public String name() {
        return name;
    }

    public void pause() {
        if (!paused) {
            paused = true;
            System.out.println("[sound] paused " + name);
        }
    }

    public void unpause() {
        if (paused) {
            paused = false;
            System.out.println("[sound] resumed " + name);
        }
    }

    /** Advances by one tick; returns whether the file has been read through. */
    public boolean advance() {
        if (!paused && size >= 0) {
            position += BYTES_PER_TICK;
        }
        return size >= 0 && position >= size;
    }
}

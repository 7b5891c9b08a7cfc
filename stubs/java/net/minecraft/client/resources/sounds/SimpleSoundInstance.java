// Stand-in for Minecraft's SimpleSoundInstance.
package net.minecraft.client.resources.sounds;

import net.minecraft.resources.Identifier;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;

public final class SimpleSoundInstance implements SoundInstance {

    private final Identifier location;
    private final SoundSource source;

    private SimpleSoundInstance(Identifier location, SoundSource source) {
        this.location = location;
        this.source = source;
    }

    /**
     * Keeps location and source only; Minecraft's also sets pitch, volume, attenuation.
     */
    public static SimpleSoundInstance forMusic(SoundEvent event) {
        return new SimpleSoundInstance(event.location(), SoundSource.MUSIC);
    }

    @Override
    public Identifier getLocation() {
        return location;
    }

    @Override
    public SoundSource getSource() {
        return source;
    }
}

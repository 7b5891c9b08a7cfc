// Stand-in for Minecraft's SoundInstance: one playing of a sound event.
package net.minecraft.client.resources.sounds;

import net.minecraft.resources.Identifier;
import net.minecraft.sounds.SoundSource;

public interface SoundInstance {

    Identifier getLocation();

    SoundSource getSource();
}

// Stand-in for Minecraft's Music: a situation's music event and whether it replaces the music playing.
package net.minecraft.sounds;

import net.minecraft.core.Holder;

public record Music(Holder<SoundEvent> sound, boolean replaceCurrentMusic) {
}

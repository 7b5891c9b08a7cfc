// Stand-in for Minecraft's sound sources (the volume categories).
package net.minecraft.sounds;

public enum SoundSource {
    MASTER,
    MUSIC,
    AMBIENT
}

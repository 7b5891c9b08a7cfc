package com.github.sellerex.orpheus.client;

import com.github.sellerex.orpheus.core.OrpheusRuntime;
import com.github.sellerex.orpheus.core.model.MusicContext;

import java.util.Optional;

import net.minecraft.client.Minecraft;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.sounds.Music;

/**
 * Static hooks called from the game's music handling: ticks the runtime, reports whether Orpheus manages the
 * current music, and records the last {@code SoundManager.stop()} call for diagnostics.
 */
public final class OrpheusHooks {
    /**
     * Once set, nothing in this class clears it, so every later tick returns false and Orpheus
     * stays disabled.
     */
    private static boolean failed;
    private static boolean managing;
    /**
     * Holds up to nine formatted stack frames, each on its own indented line.
     */
    private static String lastStop = "";
    private static boolean lastStopSpared;
    /**
     * Zero is the "never called" marker read by nanosSinceLastStop and describeLastStop.
     */
    private static long lastStopNanos;

    private OrpheusHooks() {
    }

    /**
     * Ticks the runtime and reports whether the current game music is Orpheus's to keep. After an error
     * Orpheus disables itself and always returns {@code false}.
     */
    public static boolean tick(Minecraft minecraft) {
        if (failed) {
            managing = false;
            return false;
        }
        if (minecraft.level != null && minecraft.player == null) {
            // A world without a player yet: keep the last decision.
            return managing;
        }
        try {
            OrpheusRuntime runtime = OrpheusClient.runtime();
            OrpheusClient.keys().poll(runtime, minecraft);
            Music music = minecraft.getSituationalMusic();
            // When no music is playing or its sound maps to no known context, the main menu is
            // assumed outside a world and survival inside one.
            MusicContext context = contextOf(music).orElse(fallbackContext(minecraft));
            // With no situational music there is nothing to replace.
            boolean replaceCurrent = music != null && music.replaceCurrentMusic();
            managing = runtime.tick(context, replaceCurrent);
            return managing;
        } catch (RuntimeException exception) {
            failed = true;
            managing = false;
            OrpheusClient.LOGGER.error("Orpheus disabled itself after an error", exception);
            return false;
        }
    }

    /**
     * Records where {@code stop()} was called from, whether the music was spared, and when.
     */
    public static void noteStop(boolean spared) {
        StackTraceElement[] stack = new Throwable().getStackTrace();
        StringBuilder text = new StringBuilder();
        // Frame 0 is noteStop itself, so it is skipped; at most frames 1 to 9 are kept.
        for (int index = 1; index < Math.min(stack.length, 10); index++) {
            text.append("\n    at ").append(stack[index]);
        }
        lastStop = text.toString();
        lastStopSpared = spared;
        lastStopNanos = System.nanoTime();
    }

    /** How long ago {@code stop()} was called last, in nanoseconds; {@link Long#MAX_VALUE} if never. */
    public static long nanosSinceLastStop() {
        return lastStopNanos == 0L ? Long.MAX_VALUE : System.nanoTime() - lastStopNanos;
    }

    public static String describeLastStop() {
        if (lastStopNanos == 0L) {
            return "SoundManager.stop() was never called.";
        }
        // For example, 2_500_000_000 ns ago prints as "2.5 s".
        double seconds = (System.nanoTime() - lastStopNanos) / 1_000_000_000.0D;
        return String.format("SoundManager.stop() was last called %.1f s ago (music %s) from:%s",
                seconds, lastStopSpared ? "spared" : "NOT spared", lastStop);
    }

    /** Whether Orpheus currently manages the music and has not disabled itself. */
    public static boolean isManaging() {
        return managing && !failed;
    }

    private static MusicContext fallbackContext(Minecraft minecraft) {
        // Used when the situational music maps to no known context.
        return minecraft.level == null ? MusicContext.MAIN_MENU : MusicContext.SURVIVAL;
    }

    private static Optional<MusicContext> contextOf(Music music) {
        if (music == null) {
            return Optional.empty();
        }
        // An unregistered sound event has no key, and that counts as no known context.
        Identifier key = BuiltInRegistries.SOUND_EVENT.getKey(music.sound().value());
        if (key == null) {
            return Optional.empty();
        }
        return MusicContext.fromEvent(key.getNamespace(), key.getPath());
    }
}

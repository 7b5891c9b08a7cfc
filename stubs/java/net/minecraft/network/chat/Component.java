// Stand-in for Minecraft's text component: literal and translatable text, resolved through Language.
package net.minecraft.network.chat;

public interface Component {

    /** The text as the player reads it. */
    String getString();

    static MutableComponent literal(String text) {
        return new MutableComponent(text, null, null, new Object[0]);
    }

    static MutableComponent translatable(String key, Object... arguments) {
        return new MutableComponent(null, key, null, arguments);
    }

    static MutableComponent translatableWithFallback(String key, String fallback) {
        return new MutableComponent(null, key, fallback, new Object[0]);
    }
}

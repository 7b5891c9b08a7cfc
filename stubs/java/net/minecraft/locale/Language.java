// Stand-in for Minecraft's Language: the en_us texts of the loaded resources.
package net.minecraft.locale;

import java.util.HashMap;
import java.util.Map;

public final class Language {

    private static Map<String, String> texts = new HashMap<>();

    private Language() {
    }

    /** Replaces the texts; called when the resources are (re)loaded. */
    public static void inject(Map<String, String> loaded) {
        texts = loaded;
    }

    public static String get(String key) {
        return texts.get(key);
    }
}

// Stand-in for Fabric API's KeyMappingHelper: puts a mod key mapping into the game's options.
package net.fabricmc.fabric.api.client.keymapping.v1;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;

public final class KeyMappingHelper {

    private KeyMappingHelper() {
    }

    public static KeyMapping registerKeyMapping(KeyMapping mapping) {
        // Adds straight to the options without checking names, unlike Fabric API, which throws
        // when a name is registered twice.
        Minecraft.getInstance().options.keyMappings.add(mapping);
        return mapping;
    }
}

// Stand-in for Minecraft's Items: the item the mod names.
package net.minecraft.world.item;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;

public final class Items {

    public static final Item MUSIC_DISC_CAT =
            BuiltInRegistries.ITEM.getOptional(Identifier.fromNamespaceAndPath("minecraft", "music_disc_cat")).orElseThrow();

    private Items() {
    }
}

// Stand-in for Minecraft's built-in registries: the vanilla music events and the music disc items.
package net.minecraft.core.registries;

import java.util.List;

import net.minecraft.core.Registry;
import net.minecraft.resources.Identifier;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.item.Item;

public final class BuiltInRegistries {

    public static final Registry<SoundEvent> SOUND_EVENT = new Registry<>();
    public static final Registry<Item> ITEM = new Registry<>();

    static {
        // Registers only music events and discs; Minecraft's registries hold every sound event and
        // item.
        for (String path : List.of("music.menu", "music.game", "music.creative", "music.under_water", "music.end",
                "music.dragon", "music.credits", "music.nether.nether_wastes", "music.nether.crimson_forest",
                "music.nether.warped_forest", "music.nether.soul_sand_valley", "music.nether.basalt_deltas")) {
            Identifier id = Identifier.fromNamespaceAndPath("minecraft", path);
            SOUND_EVENT.register(id, SoundEvent.createVariableRangeEvent(id));
        }
        for (String disc : List.of("13", "cat", "blocks", "chirp", "far", "mall", "mellohi", "stal", "strad", "ward",
                "11", "wait", "pigstep", "otherside", "5", "relic", "precipice", "creator", "creator_music_box",
                "tears", "lava_chicken")) {
            ITEM.register(Identifier.fromNamespaceAndPath("minecraft", "music_disc_" + disc), new Item());
        }
    }

    private BuiltInRegistries() {
    }
}

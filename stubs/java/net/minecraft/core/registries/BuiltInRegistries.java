// Stand-in for Minecraft's built-in registries: the vanilla music events and the items the mod names.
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
        for (String path : List.of("music.menu", "music.game", "music.creative", "music.under_water", "music.end",
                "music.dragon", "music.credits", "music.nether.nether_wastes", "music.nether.crimson_forest",
                "music.nether.warped_forest", "music.nether.soul_sand_valley", "music.nether.basalt_deltas")) {
            Identifier id = Identifier.fromNamespaceAndPath("minecraft", path);
            SOUND_EVENT.register(id, SoundEvent.createVariableRangeEvent(id));
        }
    }

    private BuiltInRegistries() {
    }
}

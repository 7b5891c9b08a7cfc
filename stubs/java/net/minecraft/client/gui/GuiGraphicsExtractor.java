// Stand-in for Minecraft's GuiGraphicsExtractor: records what is drawn as text, for the stand-in game's look.
package net.minecraft.client.gui;

import com.mojang.blaze3d.pipeline.RenderPipeline;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;

public final class GuiGraphicsExtractor {

    private final List<String> drawn = new ArrayList<>();

    public void blitSprite(RenderPipeline pipeline, Identifier sprite, int x, int y, int width, int height) {
        // Backgrounds are not described.
    }

    public void fakeItem(ItemStack stack, int x, int y) {
        drawn.add("[" + BuiltInRegistries.ITEM.getKey(stack.getItem()) + "]");
    }

    public void text(Font font, Component text, int x, int y, int color, boolean shadow) {
        text(font, text.getString(), x, y, color, shadow);
    }

    public void text(Font font, String text, int x, int y, int color, boolean shadow) {
        // Position, colour and shadow are dropped here, unlike Minecraft, which draws the text
        // with them.
        drawn.add(text);
    }

    /** Everything drawn so far, in order. */
    public List<String> drawn() {
        return drawn;
    }
}

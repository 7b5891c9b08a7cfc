// Stand-in for Minecraft's LocalPlayer: shows action-bar messages.
package net.minecraft.client.player;

import net.minecraft.client.gui.Gui;
import net.minecraft.network.chat.Component;

public final class LocalPlayer {

    private final Gui gui;

    public LocalPlayer(Gui gui) {
        this.gui = gui;
    }

    public void sendOverlayMessage(Component message) {
        gui.setOverlayMessage(message);
    }
}

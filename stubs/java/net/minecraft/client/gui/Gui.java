// Stand-in for Minecraft's Gui: the open screen, the toasts and the action bar.
package net.minecraft.client.gui;

import net.minecraft.client.gui.components.toasts.ToastManager;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public final class Gui {

    private final ToastManager toastManager = new ToastManager();
    private Screen screen;
    private String overlayMessage = "";

    public Screen screen() {
        return screen;
    }

    public void setScreen(Screen screen) {
        this.screen = screen;
    }

    public ToastManager toastManager() {
        return toastManager;
    }

    public void setOverlayMessage(Component message) {
        // Keeps and prints the text with no timeout, unlike Minecraft, where it fades.
        overlayMessage = message.getString();
        System.out.println("[action bar] " + overlayMessage);
    }

    public String overlayMessage() {
        return overlayMessage;
    }
}

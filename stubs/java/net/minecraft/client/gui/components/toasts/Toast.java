// Stand-in for Minecraft's Toast.
package net.minecraft.client.gui.components.toasts;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;

public interface Toast {

    Visibility getWantedVisibility();

    void update(ToastManager manager, long visibleMillis);

    void extractRenderState(GuiGraphicsExtractor graphics, Font font, long visibleMillis);

    enum Visibility {
        SHOW,
        HIDE
    }
}

// Stand-in for Minecraft's ToastManager: updates the toasts each tick, drops hidden ones, draws them for look.
package net.minecraft.client.gui.components.toasts;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;

public final class ToastManager {

    /**
     * This stub shows every added toast at once, while Minecraft shows a few at a time and queues
     * the rest.
     */
    private final Map<Toast, Long> shownAt = new LinkedHashMap<>();

    public void addToast(Toast toast) {
        shownAt.put(toast, System.currentTimeMillis());
    }

    public double getNotificationDisplayTimeMultiplier() {
        // This value is fixed here, while Minecraft reads it from the notification time setting.
        return 1.0;
    }

    public void tick() {
        long now = System.currentTimeMillis();
        shownAt.entrySet().removeIf(entry -> {
            entry.getKey().update(this, now - entry.getValue());
            return entry.getKey().getWantedVisibility() == Toast.Visibility.HIDE;
        });
    }

    /** Each toast as drawn, its parts joined. */
    public List<String> draw(Font font) {
        List<String> toasts = new ArrayList<>();
        long now = System.currentTimeMillis();
        shownAt.forEach((toast, since) -> {
            GuiGraphicsExtractor graphics = new GuiGraphicsExtractor();
            toast.extractRenderState(graphics, font, now - since);
            toasts.add(String.join(" | ", graphics.drawn()));
        });
        return toasts;
    }
}

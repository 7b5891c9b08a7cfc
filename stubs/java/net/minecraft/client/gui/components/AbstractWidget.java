// Stand-in for Minecraft's AbstractWidget: a widget's text, tooltip and active state (nothing is drawn).
package net.minecraft.client.gui.components;

import net.minecraft.network.chat.Component;

public abstract class AbstractWidget {

    public boolean active = true;
    private Component message;
    private Tooltip tooltip;

    protected AbstractWidget(Component message) {
        this.message = message;
    }

    public Component getMessage() {
        return message;
    }

    public void setMessage(Component message) {
        this.message = message;
    }

    public Tooltip getTooltip() {
        return tooltip;
    }

    public void setTooltip(Tooltip tooltip) {
        this.tooltip = tooltip;
    }

    /** The text the player reads on the widget. */
    public String text() {
        return message.getString();
    }

    /** A click on an active widget. */
    public abstract void onClick();
}

// Stand-in for Minecraft's Button and its builder.
package net.minecraft.client.gui.components;

import net.minecraft.network.chat.Component;

public class Button extends AbstractWidget {

    private final OnPress onPress;

    protected Button(Component message, OnPress onPress) {
        super(message);
        this.onPress = onPress;
    }

    public static Builder builder(Component message, OnPress onPress) {
        return new Builder(message, onPress);
    }

    @Override
    public void onClick() {
        onPress.onPress(this);
    }

    public interface OnPress {
        void onPress(Button button);
    }

    public static final class Builder {

        private final Component message;
        private final OnPress onPress;
        private Tooltip tooltip;

        private Builder(Component message, OnPress onPress) {
            this.message = message;
            this.onPress = onPress;
        }

        /** The stand-in game lays nothing out: the bounds are not kept. */
        public Builder bounds(int x, int y, int width, int height) {
            return this;
        }

        public Builder tooltip(Tooltip tooltip) {
            this.tooltip = tooltip;
            return this;
        }

        public Button build() {
            Button button = new Button(message, onPress);
            button.setTooltip(tooltip);
            return button;
        }
    }
}

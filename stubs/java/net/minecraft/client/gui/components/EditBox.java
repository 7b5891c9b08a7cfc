// Stand-in for Minecraft's EditBox: a text box that the stand-in game's type command types into.
package net.minecraft.client.gui.components;

import java.util.function.Consumer;

import net.minecraft.client.gui.Font;
import net.minecraft.network.chat.Component;

public class EditBox extends AbstractWidget {

    private String value = "";
    private int maxLength = 32;
    private Consumer<String> responder;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(message);
    }

    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
    }

    public void setValue(String text) {
        value = text.length() > maxLength ? text.substring(0, maxLength) : text;
        if (responder != null) {
            responder.accept(value);
        }
    }

    public void setResponder(Consumer<String> responder) {
        this.responder = responder;
    }

    /** Typed text goes at the end, as far as the maximum length allows. */
    public void insertText(String text) {
        setValue(value + text);
    }

    @Override
    public String text() {
        return getMessage().getString() + ": " + value;
    }

    @Override
    public void onClick() {
        // Focus only: typing goes to the screen's text box anyway.
    }
}

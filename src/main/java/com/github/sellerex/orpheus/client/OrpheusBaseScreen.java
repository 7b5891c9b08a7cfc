/*
 * Base for the mod's screens. Subclasses place their widgets in rebuild, which init calls whenever
 * the screen is initialised. The button, label and stepper helpers add widgets inside a 320-pixel
 * column centred on the screen, with 20-pixel rows spaced 24 pixels apart.
 */
package com.github.sellerex.orpheus.client;

import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * The small amount of plumbing shared by Orpheus's config-style screens: container geometry, the
 * rebuild triggered by {@link #init()} and the button helpers.
 */
abstract class OrpheusBaseScreen extends Screen {

  protected static final int WIDTH = 320;
  protected static final int HEIGHT = 20;
  protected static final int GAP = 4;
  /**
   * Row pitch of 24, so successive rows sit at y, y+24, y+48 and so on.
   */
  protected static final int STEP = HEIGHT + GAP;

  protected OrpheusBaseScreen(Component title) {
    super(title);
  }

  protected abstract void rebuild();

  @Override
  protected void init() {
    rebuild();
  }

  protected int left() {
    // Centres the column, for example a width of 400 gives a left edge of 40.
    return (width - WIDTH) / 2;
  }

  protected Button button(
      int x, int y, int buttonWidth, Component text, Component tooltip, Runnable action) {
    Button.Builder builder = Button.builder(text, pressed -> action.run()).bounds(x, y, buttonWidth, HEIGHT);
    if (tooltip != null) {
      builder.tooltip(Tooltip.create(tooltip));
    }
    Button button = builder.build();
    addRenderableWidget(button);
    return button;
  }

  /** A disabled button used as a text label. */
  protected Button label(int x, int y, int labelWidth, Component text, Component tooltip) {
    // The empty action plus active=false makes the button show text and a tooltip without reacting
    // to clicks.
    Button label = button(x, y, labelWidth, text, tooltip, () -> {});
    label.active = false;
    return label;
  }

  /** A selection row with minus and plus buttons. */
  protected void stepper(
      int x,
      int y,
      int stepperWidth,
      Component text,
      Component tooltip,
      Runnable decrease,
      Runnable increase) {
    // Both stepper buttons call rebuild after changing the value so the label text is rebuilt;
    // with a width of 320, minus is at x, the label at x+24 is 272 wide, and plus is at x+300.
    button(x, y, HEIGHT, Component.literal("-"), null, () -> {
      decrease.run();
      rebuild();
    });
    label(x + HEIGHT + GAP, y, stepperWidth - (HEIGHT + GAP) * 2, text, tooltip);
    button(x + stepperWidth - HEIGHT, y, HEIGHT, Component.literal("+"), null, () -> {
      increase.run();
      rebuild();
    });
  }

  protected static Component text(String key, Object... arguments) {
    return Component.translatable(key, arguments);
  }
}

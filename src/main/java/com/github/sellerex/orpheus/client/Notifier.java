package com.github.sellerex.orpheus.client;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;

/**
 * Displays status messages in the action bar above the hotbar.
 */
public final class Notifier {

  private Notifier() {}

  public static void announce(Minecraft minecraft, Component message) {
    if (minecraft.player != null) {
      minecraft.player.sendOverlayMessage(message);
    }
  }
}

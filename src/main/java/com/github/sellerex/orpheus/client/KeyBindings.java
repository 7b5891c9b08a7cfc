/*
 * Turns queued presses of five key bindings into playback actions and on-screen notices. poll
 * drains each binding's click queue in a fixed order (menu, previous, skip, pause, blacklist), so
 * each press collected since the last call acts once. all() gives the loader the same five
 * mappings to register. Each action goes through the runtime's PlaybackController and reports back
 * through Notifier, with describe choosing the message text.
 */
package com.github.sellerex.orpheus.client;

import com.github.sellerex.orpheus.core.OrpheusRuntime;
import com.github.sellerex.orpheus.core.model.Track;
import com.github.sellerex.orpheus.core.playback.PlaybackController;

import java.util.List;
import java.util.Optional;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;

/**
 * The keyboard shortcuts. Everything they do is also available from the in-game menu.
 */
public final class KeyBindings {

  private final KeyMapping menu;
  private final KeyMapping previous;
  private final KeyMapping skip;
  private final KeyMapping pause;
  private final KeyMapping blacklist;

  public KeyBindings(
      KeyMapping menu,
      KeyMapping previous,
      KeyMapping skip,
      KeyMapping pause,
      KeyMapping blacklist) {
    this.menu = menu;
    this.previous = previous;
    this.skip = skip;
    this.pause = pause;
    this.blacklist = blacklist;
  }

  /** All bindings, for registration with the loader. */
  public List<KeyMapping> all() {
    return List.of(menu, previous, skip, pause, blacklist);
  }

  /** Handles every click collected since the last call. */
  public void poll(OrpheusRuntime runtime, Minecraft minecraft) {
    PlaybackController controller = runtime.controller();
    // consumeClick hands back one queued press at a time, so two presses of the menu key open the
    // screen twice.
    while (menu.consumeClick()) {
      OrpheusClient.show(new OrpheusScreen(null));
    }
    while (previous.consumeClick()) {
      controller.previous();
      // The current track is read after previous() has run, so the notice names the track that
      // playback moved to.
      Notifier.announce(minecraft, describe("previous", controller.currentTrack()));
    }
    while (skip.consumeClick()) {
      controller.skip();
      Notifier.announce(minecraft, Component.translatable("orpheus.message.skipped"));
    }
    while (pause.consumeClick()) {
      // The track is captured before toggling, and with nothing playing the loop announces that
      // and skips the toggle.
      Optional<Track> current = controller.currentTrack();
      if (current.isEmpty()) {
        Notifier.announce(minecraft, Component.translatable("orpheus.message.nothing_playing"));
        continue;
      }
      controller.togglePause();
      // isPaused is read after the toggle, so pressing the key on a playing track reports
      // "paused".
      Notifier.announce(
          minecraft, describe(controller.isPaused() ? "paused" : "resumed", current));
    }
    while (blacklist.consumeClick()) {
      // The track is read before blacklistCurrent so the notice names the track as it was when the
      // key was pressed.
      Optional<Track> current = controller.currentTrack();
      // A false result from blacklistCurrent is reported to the player as nothing playing.
      if (controller.blacklistCurrent()) {
        Notifier.announce(minecraft, describe("disabled", current));
      } else {
        Notifier.announce(minecraft, Component.translatable("orpheus.message.nothing_playing"));
      }
    }
  }

  /**
   * Picks "orpheus.message.<action>.track" with the track's text when a track is present, else
   * "orpheus.message.<action>"; for example "paused" with a track gives
   * "orpheus.message.paused.track".
   */
  private static Component describe(String action, Optional<Track> track) {
    return track.map(
            value ->
                Component.translatable(
                    "orpheus.message." + action + ".track", Texts.track(value)))
        .orElseGet(() -> Component.translatable("orpheus.message." + action));
  }
}

package com.github.sellerex.orpheus.client;

import com.github.sellerex.orpheus.core.model.MusicContext;
import com.github.sellerex.orpheus.core.model.Track;
import com.github.sellerex.orpheus.core.model.TrackKind;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.toasts.Toast;
import net.minecraft.client.gui.components.toasts.ToastManager;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/**
 * The popup that shows the current song, with a music disc icon.
 */
public final class NowPlayingToast implements Toast {

  private static final Identifier BACKGROUND =
      Identifier.fromNamespaceAndPath(MusicContext.VANILLA_NAMESPACE, "toast/advancement");
  private static final long DISPLAY_MILLIS = 5_000;
  private static final int MIN_WIDTH = 160;
  private static final int MAX_WIDTH = 300;
  private static final int HEIGHT = 32;
  private static final int TEXT_X = 30;
  private static final int TEXT_PADDING = 8;
  // Tracks that are not discs get a disc icon chosen consistently from their id.
  private static final String[] CLASSIC_DISCS = {
    "13", "cat", "blocks", "chirp", "far", "mall", "mellohi", "stal", "strad", "ward", "11", "wait"
  };

  private final Component title = Component.translatable("orpheus.toast.title");
  /**
   * Only the latest toast is kept; the reference stays after the toast hides, so isLive decides
   * whether it can be reused.
   */
  private static NowPlayingToast active;

  private String description;
  private ItemStack icon;
  private int width;
  private long shownAt = System.currentTimeMillis();
  private boolean finished;
  private Visibility wantedVisibility = Visibility.SHOW;

  private NowPlayingToast(String description, ItemStack icon, int width) {
    this.description = description;
    this.icon = icon;
    this.width = width;
  }

  public static void show(Minecraft minecraft, Track track) {
    String description = Texts.nowPlaying(track).getString();
    int width =
        Math.max(MIN_WIDTH, Math.min(MAX_WIDTH, TEXT_X + minecraft.font.width(description) + TEXT_PADDING));
    ItemStack icon = iconFor(track);

    // Update the toast that is still showing instead of stacking a new one.
    NowPlayingToast existing = active;
    // A finished or expired toast is never reused, because the manager may already have removed
    // it. A new toast is added instead.
    if (existing != null && existing.isLive()) {
      existing.replaceWith(description, icon, width);
      return;
    }
    NowPlayingToast toast = new NowPlayingToast(description, icon, width);
    active = toast;
    minecraft.gui.toastManager().addToast(toast);
  }

  private boolean isLive() {
    // DISPLAY_MILLIS plus a margin for the fade-out.
    return !finished && System.currentTimeMillis() - shownAt < DISPLAY_MILLIS + 2_000;
  }

  private void replaceWith(String description, ItemStack icon, int width) {
    this.description = description;
    this.icon = icon;
    this.width = width;
    // The full display time again, not whatever is left over.
    shownAt = System.currentTimeMillis();
  }

  private static ItemStack iconFor(Track track) {
    String disc =
        track.kind() == TrackKind.DISC
            ? track.filePath().substring("records/".length())
            : CLASSIC_DISCS[Math.floorMod(track.id().hashCode(), CLASSIC_DISCS.length)];
    try {
      // Disc names with no registered item fall back to the cat disc.
      return new ItemStack(
          BuiltInRegistries.ITEM
              .getOptional(Identifier.fromNamespaceAndPath(MusicContext.VANILLA_NAMESPACE, "music_disc_" + disc))
              .orElse(Items.MUSIC_DISC_CAT));
    } catch (RuntimeException ignored) {
      // An empty stack draws no icon.
      return ItemStack.EMPTY;
    }
  }

  @Override
  public Visibility getWantedVisibility() {
    return wantedVisibility;
  }

  @Override
  public void update(ToastManager manager, long visibleMillis) {
    // Hide after the display time, measured from the last (re)start rather than the toast's age.
    boolean show =
        System.currentTimeMillis() - shownAt < DISPLAY_MILLIS * manager.getNotificationDisplayTimeMultiplier();
    // Once finished, show() stops reusing this toast and adds a new one.
    finished = !show;
    wantedVisibility = show ? Visibility.SHOW : Visibility.HIDE;
  }

  @Override
  public void extractRenderState(GuiGraphicsExtractor graphics, Font font, long visibleMillis) {
    // Drawn at the current width, which replaceWith may change while the toast is on screen.
    graphics.blitSprite(RenderPipelines.GUI_TEXTURED, BACKGROUND, 0, 0, width, HEIGHT);
    if (!icon.isEmpty()) {
      graphics.fakeItem(icon, 8, 8);
    }
    graphics.text(font, title, TEXT_X, 7, 0xFFFF_FF00, false);
    // Trimmed rather than allowed to overflow: the toast background ends exactly at this width.
    graphics.text(font, font.plainSubstrByWidth(description, width - TEXT_X - TEXT_PADDING), TEXT_X, 18, 0xFFFF_FFFF, false);
  }
}

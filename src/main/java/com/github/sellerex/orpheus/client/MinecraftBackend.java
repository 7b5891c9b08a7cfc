/*
 * Implements PlaybackBackend on the game's SoundManager and holds at most one SoundInstance at a
 * time. start stops any previous instance, builds a music instance from the track's event id,
 * resets the per-track state and plays it; play may also show a Now Playing toast, while replay
 * does not. isPlaying polls the manager, and the first time the instance is seen inactive it
 * records whether the end came shortly after the engine last stopped sounds, which endedAbruptly
 * then reports. pause and resume act on the engine's channel for the instance through accessor
 * mixins, and hold reapplies the pause while paused.
 */
package com.github.sellerex.orpheus.client;

import com.github.sellerex.orpheus.core.model.Track;
import com.github.sellerex.orpheus.core.playback.PlaybackBackend;
import com.github.sellerex.orpheus.mixin.SoundEngineAccess;
import com.github.sellerex.orpheus.mixin.SoundManagerAccess;
import com.mojang.blaze3d.audio.Channel;

import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.client.sounds.ChannelAccess;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.sounds.SoundEvent;

/**
 * Backend for the real game: the {@link SoundManager} plays a {@link SoundInstance} per song under
 * the track's event id in the {@code orpheus} namespace. Every track gets a fresh instance.
 */
public final class MinecraftBackend implements PlaybackBackend {

  private final Minecraft minecraft;
  private SoundInstance instance;
  private boolean paused;
  /**
   * Three seconds in nanoseconds: a track that ends within this time of the engine's last stop
   * counts as cut off.
   */
  private static final long CUT_OFF_WINDOW_NANOS = 3_000_000_000L;
  private String playingEvent = "";
  private long startedAt;
  /**
   * Makes the end handling run once per track; start clears it for each new instance.
   */
  private boolean endReported;
  private boolean cutOff;

  public MinecraftBackend(Minecraft minecraft) {
    this.minecraft = minecraft;
  }

  @Override
  public boolean endedAbruptly() {
    return cutOff;
  }

  @Override
  public boolean isPlaying() {
    if (instance == null) {
      return false;
    }
    boolean active = minecraft.getSoundManager().isActive(instance);
    // Only the first inactive observation sets cutOff and logs; later polls just return false.
    if (!active && !endReported) {
      endReported = true;
      // A track that ends shortly after the engine stopped sounds counts as cut off.
      cutOff = OrpheusHooks.nanosSinceLastStop() < CUT_OFF_WINDOW_NANOS;
      // Elapsed time since start in seconds, for example 2_500_000_000 ns gives 2.5.
      double seconds = (System.nanoTime() - startedAt) / 1e9;
      OrpheusClient.LOGGER.info(
          "Orpheus: {} is no longer active after {} s (screen: {}, world loaded: {}). {}",
          playingEvent,
          String.format("%.1f", seconds),
          minecraft.gui.screen() == null
              ? "none"
              : minecraft.gui.screen().getClass().getSimpleName(),
          minecraft.level != null,
          OrpheusHooks.describeLastStop());
    }
    return active;
  }

  @Override
  public void play(Track track) {
    start(track, true);
  }

  @Override
  public void replay(Track track) {
    start(track, false);
  }

  private void start(Track track, boolean announce) {
    // The previous instance is stopped and paused cleared before the new instance replaces it.
    stop();
    SoundEvent event = SoundEvent.createVariableRangeEvent(OrpheusClient.id(track.event()));
    instance = SimpleSoundInstance.forMusic(event);
    paused = false;
    playingEvent = track.event();
    startedAt = System.nanoTime();
    endReported = false;
    // Cleared so endedAbruptly answers for the new track rather than the last one.
    cutOff = false;
    minecraft.getSoundManager().play(instance);
    OrpheusClient.LOGGER.info(
        "Orpheus: {} {} (screen: {}, level: {}, player: {})",
        announce ? "playing" : "replaying after a cut",
        track.event(),
        minecraft.gui.screen() == null ? "none" : minecraft.gui.screen().getClass().getSimpleName(),
        minecraft.level != null,
        minecraft.player != null);
    if (announce && OrpheusClient.runtime().active().nowPlayingToast()) {
      // A toast failure is caught and logged, so the sound that has already started keeps playing.
      try {
        NowPlayingToast.show(minecraft, track);
        OrpheusClient.LOGGER.info("Orpheus: showing the Now Playing toast for {}", track.event());
      } catch (RuntimeException exception) {
        OrpheusClient.LOGGER.warn("Orpheus: could not show the Now Playing toast", exception);
      }
    }
  }

  @Override
  public void stop() {
    // With no instance, stop does nothing to the sound manager but still clears paused.
    if (instance != null) {
      minecraft.getSoundManager().stop(instance);
      instance = null;
    }
    paused = false;
  }

  @Override
  public void pause() {
    // The flag is set even when no channel exists yet, so hold can apply the pause later.
    paused = true;
    applyToChannel(Channel::pause);
  }

  @Override
  public void resume() {
    paused = false;
    applyToChannel(Channel::unpause);
  }

  @Override
  public void hold() {
    if (paused) {
      // Keeps the current instance's channel paused while playback is paused.
      applyToChannel(Channel::pause);
    }
  }

  private void applyToChannel(Consumer<Channel> action) {
    if (instance == null) {
      return;
    }
    SoundManager manager = minecraft.getSoundManager();
    SoundEngineAccess engine = (SoundEngineAccess) ((SoundManagerAccess) manager).orpheus$engine();
    // The channel handle is looked up by instance; when the engine has no handle for it, the
    // action is skipped.
    ChannelAccess.ChannelHandle handle = engine.orpheus$channels().get(instance);
    if (handle != null) {
      handle.execute(action);
    }
  }
}

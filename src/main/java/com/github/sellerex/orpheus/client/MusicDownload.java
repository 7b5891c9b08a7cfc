/*
 * Runs one background download of the downloadable tracks that the runtime cannot play yet into a
 * resource pack folder, and exposes its state as text for the menu. State lives in static volatile
 * fields. start resets them and launches a daemon thread; that thread writes the progress count,
 * the report and the final phase; buttonText and status read them. When the download leaves any
 * songs in the pack, enabling the pack and reloading resources is posted to the client thread.
 * prepareUnused separately builds a second pack for tracks of kind UNUSED and stores a status
 * message.
 */
package com.github.sellerex.orpheus.client;

import com.github.sellerex.orpheus.core.OrpheusRuntime;
import com.github.sellerex.orpheus.core.download.MusicPackInstaller;
import com.github.sellerex.orpheus.core.download.UnusedPack;
import com.github.sellerex.orpheus.core.download.UrlHttpSource;
import com.github.sellerex.orpheus.core.model.Track;
import com.github.sellerex.orpheus.core.model.TrackKind;

import java.io.IOException;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;

/**
 * Tracks the download that fills the song pack and reports its progress as text.
 */
public final class MusicDownload {

  public enum Phase {
    IDLE,
    RUNNING,
    DONE,
    FAILED
  }

  public static final String PACK_NAME = "Orpheus Music";

  public static final String UNUSED_PACK_NAME = "Orpheus Unused Tracks";

  /**
   * Moves from IDLE to RUNNING, then to DONE or FAILED; a later start can move DONE or FAILED back
   * to RUNNING.
   */
  private static volatile Phase phase = Phase.IDLE;
  /**
   * done and total are written by start and by the download thread; volatile lets readers on other
   * threads see the new values.
   */
  private static volatile int done;
  private static volatile int total;
  private static volatile MusicPackInstaller.Report report;
  private static volatile Component unusedStatus;

  private MusicDownload() {}

  public static Phase phase() {
    return phase;
  }

  /** Downloadable tracks that cannot be played yet. */
  public static List<Track> missing(OrpheusRuntime runtime) {
    return runtime.catalog().all().stream()
        .filter(track -> track.isDownloadable() && !runtime.isAvailable(track))
        .toList();
  }

  public static synchronized void start(OrpheusRuntime runtime) {
    List<Track> missing = missing(runtime);
    // Being synchronized, a call made while a download runs returns without starting another; an
    // empty missing list also returns and leaves the phase unchanged.
    if (phase == Phase.RUNNING || missing.isEmpty()) {
      return;
    }
    phase = Phase.RUNNING;
    done = 0;
    total = missing.size();
    // Cleared so the report from a previous run is not left behind for this one.
    report = null;

    Path pack = OrpheusClient.gameDirectory().resolve("resourcepacks").resolve(PACK_NAME);
    Thread thread = new Thread(() -> download(missing, pack), "Orpheus music download");
    // A daemon thread does not keep the JVM alive when the game exits.
    thread.setDaemon(true);
    thread.start();
  }

  private static void download(List<Track> missing, Path pack) {
    MusicPackInstaller installer =
        new MusicPackInstaller(
            new UrlHttpSource(),
            pack,
            OrpheusClient.musicPackMetadata(),
            message -> OrpheusClient.LOGGER.warn(message));
    try {
      // The progress callback stores the finished count in done, which buttonText shows against
      // total.
      MusicPackInstaller.Report result = installer.install(missing, (finished, all) -> done = finished);
      report = result;
      // Enable the pack and reload resources on the client thread so the songs become playable.
      if (result.downloaded() + result.alreadyPresent() > 0) {
        Minecraft minecraft = Minecraft.getInstance();
        minecraft.execute(() -> PackActivator.enableAndReload(minecraft, PACK_NAME));
      }
      // The report is stored before the phase becomes DONE; status still handles a null report in
      // DONE, because it reads the report before the phase.
      phase = Phase.DONE;
    } catch (IOException | RuntimeException exception) {
      OrpheusClient.LOGGER.error("Could not download songs", exception);
      phase = Phase.FAILED;
    }
  }

  /**
   * Unlike start, this runs on the calling thread and enables its pack directly, without a check
   * on the number of tracks.
   */
  public static void prepareUnused(OrpheusRuntime runtime) {
    List<Track> unusedTracks =
        runtime.catalog().all().stream()
            .filter(track -> track.kind() == TrackKind.UNUSED)
            .toList();
    Path pack = OrpheusClient.gameDirectory().resolve("resourcepacks").resolve(UNUSED_PACK_NAME);
    try {
      UnusedPack.prepare(pack, OrpheusClient.musicPackMetadata(), unusedTracks);
      PackActivator.enableAndReload(Minecraft.getInstance(), UNUSED_PACK_NAME);
      unusedStatus = Component.translatable("orpheus.unused.ready", "resourcepacks/" + UNUSED_PACK_NAME);
    } catch (IOException exception) {
      OrpheusClient.LOGGER.error("Could not create the unused tracks folder", exception);
      unusedStatus = Component.translatable("orpheus.unused.failed");
    }
  }

  public static Component unusedStatus() {
    return unusedStatus;
  }

  public static Component buttonText(int missingCount) {
    // While running it shows progress such as 4 of 10; otherwise it shows the count that the
    // caller passed in.
    if (phase == Phase.RUNNING) {
      return Component.translatable("orpheus.download.running", done, total);
    }
    return Component.translatable("orpheus.download.button", missingCount);
  }

  public static Component status() {
    // Read once into a local, so both branches of the switch work on the same report.
    MusicPackInstaller.Report result = report;
    return switch (phase) {
      case RUNNING -> Component.translatable("orpheus.download.progress");
      // With problems, shows the downloaded count and notFound plus failed, for example 7 and
      // 2+1=3; otherwise "done" if anything was downloaded, else "already".
      case DONE ->
          result == null
              ? null
              : result.hasProblems()
                  ? Component.translatable(
                      "orpheus.download.partial",
                      result.downloaded(),
                      result.notFound() + result.failed())
                  : Component.translatable(
                      result.downloaded() > 0 ? "orpheus.download.done" : "orpheus.download.already",
                      PACK_NAME);
      case FAILED -> Component.translatable("orpheus.download.failed");
      // IDLE has no status line.
      default -> null;
    };
  }
}

/*
 * Holds the static client state shared across the mod: the config directory, the lazily created
 * runtime and the key bindings. runtime() builds the runtime on its first call by reading the
 * track catalogue from the mod's resources, wiring it to a TrackAvailability and a
 * MinecraftBackend, and installing the result globally; configure must run before that first call
 * for its directory to be used. keys() likewise creates bindings on demand unless installKeys has
 * supplied them. The remaining helpers give ids, paths, pack metadata and screen switching.
 */
package com.github.sellerex.orpheus.client;

import com.github.sellerex.orpheus.core.OrpheusRuntime;
import com.github.sellerex.orpheus.core.model.TrackCatalog;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Path;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.resources.Identifier;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Loader-neutral client initialization.
 */
public final class OrpheusClient {

  public static final String MOD_ID = "orpheus";

  public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

  private static final String CATALOG = "/assets/" + MOD_ID + "/tracks.json";

  /**
   * The relative "config" path is used unless configure runs before the runtime is created.
   */
  private static Path configDirectory = Path.of("config");
  private static OrpheusRuntime runtime;
  private static KeyBindings keys;

  private OrpheusClient() {}

  public static Identifier id(String path) {
    return Identifier.fromNamespaceAndPath(MOD_ID, path);
  }

  /** Set by the loader entry point. */
  public static void configure(Path directory) {
    configDirectory = directory;
  }

  /** The runtime is created on first use. */
  public static synchronized OrpheusRuntime runtime() {
    if (runtime == null) {
      runtime = createRuntime(Minecraft.getInstance());
      // The new runtime is installed once, right after it is created.
      OrpheusRuntime.install(runtime);
    }
    return runtime;
  }

  public static synchronized KeyBindings keys() {
    if (keys == null) {
      // Created here only if installKeys has not supplied bindings first.
      keys = KeyFactory.create(KeyFactory.registerCategory());
    }
    return keys;
  }

  public static synchronized void installKeys(KeyBindings bindings) {
    keys = bindings;
  }

  /** The game directory, which holds {@code resourcepacks/}. */
  public static Path gameDirectory() {
    return Minecraft.getInstance().gameDirectory.toPath();
  }

  /** The {@code pack.mcmeta} written into the packs Orpheus creates. */
  public static String musicPackMetadata() {
    // This JSON becomes pack.mcmeta in both packs that MusicDownload creates.
    return "{\"pack\":{\"description\":\"Songs downloaded by Orpheus\",\"min_format\":84,\"max_format\":97}}";
  }

  public static void show(Screen screen) {
    Minecraft.getInstance().setScreenAndShow(screen);
  }

  private static OrpheusRuntime createRuntime(Minecraft minecraft) {
    TrackCatalog catalog;
    try (InputStream stream = OrpheusClient.class.getResourceAsStream(CATALOG)) {
      // getResourceAsStream returns null for an absent resource; that case and read failures both
      // become IllegalStateException, so runtime() fails instead of returning without a runtime.
      if (stream == null) {
        throw new IllegalStateException("Missing " + CATALOG);
      }
      catalog = TrackCatalog.read(stream);
    } catch (IOException exception) {
      throw new IllegalStateException("Could not read " + CATALOG, exception);
    }
    TrackAvailability availability = new TrackAvailability(minecraft);
    // Counts the tracks the availability predicate accepts, only for the log line.
    long playable = catalog.all().stream().filter(availability).count();
    LOGGER.info("Orpheus knows {} songs, {} of them can be played right now", catalog.size(), playable);
    return new OrpheusRuntime(
        configDirectory.resolve(MOD_ID),
        catalog,
        availability,
        new MinecraftBackend(minecraft),
        message -> LOGGER.error(message));
  }
}

// Stand-in for Minecraft: a small headless game, driven by typed commands, that prints what is heard and seen.
package net.minecraft.client;

import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.locks.LockSupport;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.sounds.MusicManager;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.locale.Language;
import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.repository.PackRepository;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.sounds.Music;
import net.minecraft.sounds.SoundEvent;

public class Minecraft {

    private static final int GUI_WIDTH = 480;
    private static final int GUI_HEIGHT = 270;
    private static final long TICK_NANOS = 50_000_000L;
    /** The situations whose music replaces the music playing, as in the game. */
    private static final Set<String> REPLACING = Set.of("music.menu", "music.end", "music.dragon", "music.credits");
    private static final Music MENU = music("music.menu");
    private static Minecraft instance;

    public final File gameDirectory;
    public final Options options;
    public final Gui gui = new Gui();
    public final Font font = new Font();
    public ClientLevel level;
    public LocalPlayer player;
    private final SoundManager soundManager = new SoundManager();
    private final MusicManager musicManager = new MusicManager(this);
    private final PackRepository packRepository;
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    private ResourceManager resourceManager;

    public Minecraft(File gameDirectory) {
        instance = this;
        this.gameDirectory = gameDirectory;
        packRepository = new PackRepository(gameDirectory.toPath().resolve("resourcepacks"));
        options = new Options(this, gameDirectory.toPath().resolve("options.txt"));
        packRepository.reload();
        packRepository.setSelected(options.resourcePacks);
        reloadResourcePacks();
    }

    public static Minecraft getInstance() {
        return instance;
    }

    public SoundManager getSoundManager() {
        return soundManager;
    }

    public PackRepository getResourcePackRepository() {
        return packRepository;
    }

    public ResourceManager getResourceManager() {
        return resourceManager;
    }

    /** The music of where the player is: the menu's without a world. */
    public Music getSituationalMusic() {
        // This stub picks only the menu's music or the level's, while Minecraft also takes the
        // open screen, dimension, biome, water and boss fights into account.
        return level == null ? MENU : level.music();
    }

    public void setScreenAndShow(Screen screen) {
        gui.setScreen(screen);
        if (screen != null) {
            // This stub lays out every screen at a fixed 480 by 270, while Minecraft uses the
            // window's scaled size.
            screen.init(this, GUI_WIDTH, GUI_HEIGHT);
        }
    }

    /** Runs a task on the game thread, at the start of the next tick. */
    public void execute(Runnable task) {
        tasks.add(task);
    }

    /** Reads the resources again: the selected packs (topmost first), the game's own assets, the class path. */
    public void reloadResourcePacks() {
        // This stub reloads at once on the calling thread and returns nothing, while Minecraft
        // reloads in the background and returns a future.
        List<Path> roots = new ArrayList<>();
        packRepository.getSelectedIds().forEach(id -> roots.add(packRepository.assets(id)));
        roots.add(gameDirectory.toPath().resolve("assets"));
        roots.addAll(classPathAssets());
        resourceManager = new ResourceManager(roots);
        Map<String, String> texts = new HashMap<>();
        for (String namespace : resourceManager.getNamespaces()) {
            // This stub loads only en_us texts, while Minecraft loads the chosen language over
            // en_us.
            List<Resource> stack = resourceManager.getResourceStack(Identifier.fromNamespaceAndPath(namespace, "lang/en_us.json"));
            Collections.reverse(stack);
            for (Resource resource : stack) {
                try (Reader reader = new InputStreamReader(resource.open(), StandardCharsets.UTF_8)) {
                    JsonParser.parseReader(reader).getAsJsonObject().entrySet()
                            .forEach(entry -> texts.put(entry.getKey(), entry.getValue().getAsString()));
                } catch (IOException exception) {
                    throw new UncheckedIOException(exception);
                }
            }
        }
        Language.inject(texts);
        soundManager.reload(resourceManager);
        System.out.println("[resources] reloaded, packs " + packRepository.getSelectedIds());
    }

    private static Set<Path> classPathAssets() {
        Set<Path> roots = new LinkedHashSet<>();
        try {
            for (URL url : Collections.list(Minecraft.class.getClassLoader().getResources("assets"))) {
                if (url.getProtocol().equals("file")) {
                    roots.add(Path.of(url.toURI()));
                }
            }
        } catch (IOException | URISyntaxException exception) {
            throw new IllegalStateException(exception);
        }
        return roots;
    }

    /** The game loop: one typed command a line until quit or the end of input. */
    public void run(InputStream input) throws IOException {
        options.save();
        BufferedReader reader = new BufferedReader(new InputStreamReader(input, StandardCharsets.UTF_8));
        for (String line = reader.readLine(); line != null; line = reader.readLine()) {
            String[] words = line.trim().split("\\s+", 2);
            String argument = words.length > 1 ? words[1] : "";
            switch (words[0]) {
                case "" -> { }
                case "tick" -> runTicks(argument.isEmpty() ? "1" : argument);
                case "key" -> press(argument);
                case "look" -> look();
                case "click" -> click(argument);
                case "type" -> type(argument);
                case "esc" -> {
                    if (gui.screen() != null) {
                        gui.screen().onClose();
                    }
                }
                case "world" -> enterWorld(argument);
                case "quit" -> {
                    return;
                }
                default -> System.out.println("Not understood: " + line);
            }
        }
    }

    /** One tick: queued tasks, the screen, toasts, music, sounds. */
    private void tick() {
        for (Runnable task = tasks.poll(); task != null; task = tasks.poll()) {
            task.run();
        }
        // This stub draws no frame in a tick; screens, toasts and the action bar are printed only
        // by look.
        if (gui.screen() != null) {
            gui.screen().tick();
        }
        gui.toastManager().tick();
        musicManager.tick();
        soundManager.tick();
    }

    private void runTicks(String count) {
        if (!count.matches("\\d{1,7}")) {
            System.out.println("Not understood: tick " + count);
            return;
        }
        long next = System.nanoTime();
        for (int tick = Integer.parseInt(count); tick > 0; tick--) {
            tick();
            next += TICK_NANOS;
            LockSupport.parkNanos(next - System.nanoTime());
        }
    }

    /** A character, upper-cased as GLFW codes are, or a key code. */
    private void press(String key) {
        if (!key.matches(".|\\d{2,3}")) {
            System.out.println("Not understood: key " + key);
            return;
        }
        int code = key.length() == 1 ? Character.toUpperCase(key.charAt(0)) : Integer.parseInt(key);
        options.keyMappings.stream().filter(mapping -> mapping.getKey() == code).forEach(KeyMapping::click);
    }

    private void look() {
        Screen screen = gui.screen();
        System.out.println("[screen] " + (screen == null ? "none" : screen.getTitle().getString()));
        if (screen != null) {
            List<AbstractWidget> widgets = screen.children();
            for (int index = 0; index < widgets.size(); index++) {
                AbstractWidget widget = widgets.get(index);
                System.out.println("  #" + (index + 1) + " " + widget.text() + (widget.active ? "" : " [inactive]")
                        + (widget.getTooltip() == null ? "" : " -- " + widget.getTooltip().message().getString()));
            }
        }
        gui.toastManager().draw(font).forEach(toast -> System.out.println("[toast] " + toast));
        System.out.println("[action bar] " + gui.overlayMessage());
    }

    private List<AbstractWidget> widgets() {
        return gui.screen() == null ? List.of() : gui.screen().children();
    }

    private void click(String text) {
        List<AbstractWidget> widgets = widgets();
        Optional<AbstractWidget> target = text.matches("#\\d+")
                ? widgets.stream().skip(Integer.parseInt(text.substring(1)) - 1L).limit(1).filter(widget -> widget.active).findFirst()
                : widgets.stream().filter(widget -> widget.active && widget.text().contains(text)).findFirst();
        target.ifPresentOrElse(AbstractWidget::onClick, () -> System.out.println("No active widget: " + text));
    }

    private void type(String text) {
        widgets().stream().filter(EditBox.class::isInstance).findFirst().ifPresentOrElse(
                box -> ((EditBox) box).insertText(text), () -> System.out.println("No text box to type into"));
    }

    /** Enters a world whose situational music is the given vanilla event, or leaves to the menu. */
    private void enterWorld(String situation) {
        if (situation.equals("menu")) {
            level = null;
            player = null;
        } else if (situation.matches("[a-z0-9/._-]+") && BuiltInRegistries.SOUND_EVENT
                .getOptional(Identifier.fromNamespaceAndPath("minecraft", situation)).isPresent()) {
            // Entering a world only sets a level whose music is the named vanilla sound event;
            // Minecraft would also load terrain and entities and connect to a server.
            level = new ClientLevel(music(situation));
            player = new LocalPlayer(gui);
        } else {
            System.out.println("Not understood: world " + situation);
            return;
        }
        System.out.println("[world] " + situation);
        soundManager.stop();
    }

    private static Music music(String event) {
        SoundEvent sound = BuiltInRegistries.SOUND_EVENT.getOptional(Identifier.fromNamespaceAndPath("minecraft", event)).orElseThrow();
        return new Music(Holder.direct(sound), REPLACING.contains(event));
    }
}

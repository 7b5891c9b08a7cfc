// Stand-in for the Fabric and Forge loaders' start: applies the mod's mixins with the real Mixin library, then
// starts the stand-in game with the mod (Fabric: client entry points; Forge: the @Mod class and key registration).
package net.minecraft.client.main;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.tree.ClassNode;
import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;

public final class Main {

    private static final Pattern MIXIN_CONFIG = Pattern.compile("config\\s*=\\s*\"([^\"]+)\"");
    private static final String MOD_ANNOTATION = "Lnet/minecraftforge/fml/common/Mod;";

    private Main() {
    }

    /** {@code Main fabric|forge [--gameDir DIR]}: the game and the mod come from the class path folders. */
    public static void main(String[] args) throws Exception {
        if (args.length == 0 || !args[0].matches("fabric|forge")) {
            System.err.println("Usage: Main fabric|forge [--gameDir DIR]");
            System.exit(2);
        }
        File gameDirectory = new File(args.length > 2 && args[1].equals("--gameDir") ? args[2] : "run");
        List<URL> folders = new ArrayList<>();
        for (String entry : System.getProperty("java.class.path").split(File.pathSeparator)) {
            if (new File(entry).isDirectory()) {
                folders.add(new File(entry).toURI().toURL());
            }
        }
        LaunchClassLoader loader = new LaunchClassLoader(folders.toArray(URL[]::new), Main.class.getClassLoader());
        MixinLaunchService.loader = loader;
        MixinBootstrap.init();

        boolean fabric = args[0].equals("fabric");
        List<String> entrypoints = new ArrayList<>();
        List<String> configs = new ArrayList<>();
        if (fabric) {
            JsonObject metadata = JsonParser.parseString(read(loader, "fabric.mod.json")).getAsJsonObject();
            // Only client entry points run here, while Fabric Loader also runs the main entry
            // points before them.
            metadata.getAsJsonObject("entrypoints").getAsJsonArray("client").forEach(entry -> entrypoints.add(entry.getAsString()));
            metadata.getAsJsonArray("mixins").forEach(entry -> configs.add(entry.getAsString()));
        } else {
            boolean mixins = false;
            for (String line : read(loader, "META-INF/mods.toml").split("\n")) {
                Matcher config = MIXIN_CONFIG.matcher(line.trim());
                mixins = line.startsWith("[") ? line.trim().equals("[[mixins]]") : mixins;
                if (mixins && config.matches()) {
                    configs.add(config.group(1));
                }
            }
            // Only the first class annotated @Mod is used, while Forge loads every mod it finds.
            entrypoints.add(findModClass(folders));
        }
        configs.forEach(Mixins::addConfiguration);
        // Without the side and the DEFAULT phase, Mixin applies nothing and says nothing.
        MixinEnvironment.getDefaultEnvironment().setSide(MixinEnvironment.Side.CLIENT);
        Method gotoPhase = MixinEnvironment.class.getDeclaredMethod("gotoPhase", MixinEnvironment.Phase.class);
        gotoPhase.setAccessible(true);
        gotoPhase.invoke(null, MixinEnvironment.Phase.INIT);
        gotoPhase.invoke(null, MixinEnvironment.Phase.DEFAULT);

        Thread.currentThread().setContextClassLoader(loader);
        Class<?> game = loader.loadClass("net.minecraft.client.Minecraft");
        Object minecraft = game.getConstructor(File.class).newInstance(gameDirectory);
        if (fabric) {
            for (String entrypoint : entrypoints) {
                Object initializer = loader.loadClass(entrypoint).getConstructor().newInstance();
                initializer.getClass().getMethod("onInitializeClient").invoke(initializer);
            }
        } else {
            Class<?> dist = loader.loadClass("net.minecraftforge.api.distmarker.Dist");
            loader.loadClass("net.minecraftforge.fml.loading.FMLEnvironment").getField("dist").set(null, dist.getField("CLIENT").get(null));
            loader.loadClass(entrypoints.get(0)).getConstructor().newInstance();
            Class<?> registerKeys = loader.loadClass("net.minecraftforge.client.event.RegisterKeyMappingsEvent");
            Object event = registerKeys.getConstructors()[0].newInstance(game.getField("options").get(minecraft));
            // Only the key mapping registration event is posted here, while Forge fires many more
            // events during start-up.
            Object bus = registerKeys.getField("BUS").get(null);
            bus.getClass().getMethod("post", Object.class).invoke(bus, event);
        }
        game.getMethod("run", InputStream.class).invoke(minecraft, System.in);
    }

    private static String read(ClassLoader loader, String resource) throws IOException {
        try (InputStream stream = loader.getResourceAsStream(resource)) {
            if (stream == null) {
                throw new IOException("The mod has no " + resource);
            }
            return new String(stream.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** The class annotated {@code @Mod}, read with ASM so that no other class is loaded. */
    private static String findModClass(List<URL> folders) throws Exception {
        for (URL folder : folders) {
            try (Stream<Path> files = Files.walk(Path.of(folder.toURI()))) {
                for (Iterator<Path> file = files.filter(path -> path.toString().endsWith(".class")).iterator(); file.hasNext(); ) {
                    ClassNode node = new ClassNode();
                    new ClassReader(Files.readAllBytes(file.next())).accept(node, ClassReader.SKIP_CODE);
                    if (node.visibleAnnotations != null
                            && node.visibleAnnotations.stream().anyMatch(annotation -> annotation.desc.equals(MOD_ANNOTATION))) {
                        return node.name.replace('/', '.');
                    }
                }
            }
        }
        throw new IllegalStateException("No class annotated @Mod");
    }
}

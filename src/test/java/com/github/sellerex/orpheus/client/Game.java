package com.github.sellerex.orpheus.client;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** The start command's game: the stand-in loader starts the stand-in game with the mod, fed typed commands. */
final class Game {

    private Game() {
    }

    /** Runs a game in its own JVM until the commands are read and returns what it printed. */
    static String run(String loader, Path gameDir, List<String> jvmOptions, String... commands) throws Exception {
        // Uses the java of the running JVM with the test class path, so the game and the mod come
        // from this build.
        List<String> command = new ArrayList<>(List.of(Path.of(System.getProperty("java.home"), "bin", "java").toString()));
        command.addAll(jvmOptions);
        command.addAll(List.of("-cp", System.getProperty("java.class.path"), "net.minecraft.client.main.Main",
                loader, "--gameDir", gameDir.toString()));
        // Merging stderr into stdout leaves a single pipe to drain, which cannot block while
        // another one fills.
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        // Closing the input after the last command ends what the game reads.
        try (OutputStream input = process.getOutputStream()) {
            input.write((String.join("\n", commands) + "\n").getBytes(StandardCharsets.UTF_8));
        }
        // All output is read before waitFor, so the 60-second limit only starts once the output
        // has ended.
        String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        // A timeout or a nonzero exit fails the test with everything the game printed.
        if (!process.waitFor(60, TimeUnit.SECONDS) || process.exitValue() != 0) {
            throw new AssertionError("The game failed:\n" + output);
        }
        return output;
    }

    static String run(Path gameDir, String... commands) throws Exception {
        return run("fabric", gameDir, List.of(), commands);
    }

    /** Puts sound files of {@code size} bytes for the given vanilla sound paths into the game's own assets. */
    static void songs(Path gameDir, int size, String... ids) throws IOException {
        for (String id : ids) {
            Path file = gameDir.resolve("assets/minecraft/sounds/" + id + ".ogg");
            Files.createDirectories(file.getParent());
            Files.write(file, new byte[size]);
        }
    }
}

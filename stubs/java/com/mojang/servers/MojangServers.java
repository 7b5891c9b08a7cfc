// Stand-in for Mojang's version and asset servers, piston-meta.mojang.com and resources.download.minecraft.net.
package com.mojang.servers;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class MojangServers {

    public static final String VERSION = "stand-in";
    public static final String PASSWORD = "stand-in";
    private static final List<String> HOSTS = List.of("piston-meta.mojang.com", "resources.download.minecraft.net");
    private static final String PACKAGES = "/v1/packages/" + VERSION + "/";

    /** Serves on port 443 until the process ends. */
    public static void main(String[] args) throws Exception {
        if (args.length != 2) {
            throw new IllegalArgumentException("Usage: MojangServers <songs folder> <state folder>");
        }
        start(Path.of(args[0]), Path.of(args[1]), 443);
        System.out.println("[mojang] serving " + HOSTS + " on port 443; start the game with these JVM options:");
        System.out.println(jvmOptions(Path.of(args[1])));
    }

    /** The JVM options that make a game reach this server and trust its certificate. */
    public static String jvmOptions(Path state) {
        Path dir = state.toAbsolutePath().normalize();
        return "-Djdk.net.hosts.file=" + dir + "/hosts -Djavax.net.ssl.trustStore=" + dir
                + "/truststore.p12 -Djavax.net.ssl.trustStorePassword=" + PASSWORD;
    }

    /** Prepares the state folder (key store, trust store, hosts file) and serves; {@code stop(0)} ends it. */
    public static HttpsServer start(Path songs, Path state, int port) throws IOException, GeneralSecurityException {
        Path dir = Files.createDirectories(state.toAbsolutePath().normalize());
        String keys = dir + "/keystore.p12";
        String trust = dir + "/truststore.p12";
        String cert = dir + "/mojang.pem";
        if (!new File(keys).exists() || !new File(trust).exists()) {
            new File(keys).delete();
            new File(trust).delete();
            keytool("-genkeypair", "-alias", "mojang", "-keyalg", "EC", "-groupname", "secp256r1", "-validity", "3650",
                    "-dname", "CN=" + HOSTS.get(0), "-ext", "SAN=dns:" + String.join(",dns:", HOSTS),
                    "-keystore", keys, "-storetype", "PKCS12", "-storepass", PASSWORD);
            keytool("-exportcert", "-rfc", "-alias", "mojang", "-file", cert, "-keystore", keys, "-storepass", PASSWORD);
            keytool("-importcert", "-noprompt", "-alias", "mojang", "-file", cert,
                    "-keystore", trust, "-storetype", "PKCS12", "-storepass", PASSWORD);
        }
        String loopback = InetAddress.getLoopbackAddress().getHostAddress();
        Files.writeString(Path.of(dir + "/hosts"), loopback + " " + String.join("\n" + loopback + " ", HOSTS) + "\n");

        Map<String, String> docs = new HashMap<>();
        Map<String, Path> objects = new HashMap<>();
        List<String> entries = new ArrayList<>();
        Path root = songs.toAbsolutePath().normalize();
        try (Stream<Path> files = Files.walk(root)) {
            for (Path file : files.filter(f -> Files.isRegularFile(f) && f.toString().endsWith(".ogg")).sorted().toList()) {
                String hash = HexFormat.of().formatHex(MessageDigest.getInstance("SHA-1").digest(Files.readAllBytes(file)));
                String name = "minecraft/sounds/" + root.relativize(file).toString().replace(File.separatorChar, '/');
                entries.add(quote(name) + ":{\"hash\":\"" + hash + "\",\"size\":" + Files.size(file) + "}");
                objects.put("/" + hash.substring(0, 2) + "/" + hash, file);
            }
        }
        // Version files are served under the version name here, while Mojang's server puts each
        // version file under a path named by its hash.
        String base = "https://" + HOSTS.get(0) + PACKAGES;
        String version = quote(VERSION);
        // This manifest gives only the latest ids and one version with its id and url, while
        // Mojang's manifest also gives each version's type, release times and file hash.
        docs.put("/mc/game/version_manifest_v2.json", "{\"latest\":{\"release\":" + version + ",\"snapshot\":" + version
                + "},\"versions\":[{\"id\":" + version + ",\"url\":" + quote(base + VERSION + ".json") + "}]}");
        // This version file holds only the asset index URL, while Mojang's version files also give
        // the index's id, hash and sizes, along with downloads, libraries and launch arguments.
        docs.put(PACKAGES + VERSION + ".json", "{\"assetIndex\":{\"url\":" + quote(base + "index.json") + "}}");
        docs.put(PACKAGES + "index.json", "{\"objects\":{" + String.join(",", entries) + "}}");

        KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        factory.init(KeyStore.getInstance(new File(keys), PASSWORD.toCharArray()), PASSWORD.toCharArray());
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(factory.getKeyManagers(), null, null);
        HttpsServer server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        // One handler serves both host names from the same maps, so any path answers the same on
        // either host, while Mojang serves different files from each host.
        server.createContext("/", exchange -> serve(exchange, docs, objects));
        server.start();
        return server;
    }

    private static void serve(HttpExchange exchange, Map<String, String> docs, Map<String, Path> objects) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String document = docs.get(path);
        byte[] body = !exchange.getRequestMethod().equals("GET") ? null : document != null
                ? document.getBytes(StandardCharsets.UTF_8) : objects.containsKey(path) ? Files.readAllBytes(objects.get(path)) : null;
        System.out.println("[mojang] " + exchange.getRequestMethod() + " " + path + " " + (body == null ? 404 : 200));
        try (exchange) {
            exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
            if (body != null) {
                exchange.getResponseBody().write(body);
            }
        }
    }

    private static void keytool(String... args) throws IOException {
        Path keytool = Path.of(System.getProperty("java.home"), "bin", "keytool");
        Process process = new ProcessBuilder(Stream.concat(Stream.of(keytool.toString()), Stream.of(args)).toList())
                .redirectErrorStream(true).start();
        String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        if (process.onExit().join().exitValue() != 0) {
            throw new IOException("keytool " + args[0] + " failed: " + output.strip());
        }
    }

    private static String quote(String text) {
        return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }
}

/*
 * Stand-in for the HTTPS skin services that daldero.client.Skins asks (see stubs/skin-server). It
 * answers on 127.0.0.1:443 from WEB_DIR, which holds a folder for each network source id
 * (tlauncher, official, mc-heads, minotar) with <Name>.png files; the Host header picks the folder.
 */
package host;

import com.google.common.hash.Hashing;
import com.google.common.io.BaseEncoding;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class SkinServer {
    private static final Pattern FILE = Pattern.compile("/skin/fileservice/skins/skin_(\\w+)\\.png|/skin/(\\w+)"),
            PROFILE = Pattern.compile("/users/profiles/minecraft/(\\w+)|/session/minecraft/profile/(\\w+)|/texture/(\\w+)");

    /** Usage: SkinServer WEB_DIR KEYSTORE (PKCS12, password changeit). */
    public static void main(String[] args) throws Exception {
        final Path web = Paths.get(args[0]);
        char[] password = "changeit".toCharArray();
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (InputStream input = new FileInputStream(args[1])) { store.load(input, password); }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(store, password);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keys.getKeyManagers(), null, null);
        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        server.createContext("/", new HttpHandler() {
            @Override public void handle(HttpExchange exchange) throws IOException {
                String host = String.valueOf(exchange.getRequestHeaders().getFirst("Host")).replaceFirst(":443$", "");
                // api.mojang.com, sessionserver.mojang.com and textures.minecraft.net are the
                // official source; auth.tlauncher.org, mc-heads.net and minotar.net the others.
                String source = host.matches(".*\\.(mojang\\.com|minecraft\\.net)") ? "official" : host.replaceAll("^auth\\.|\\.\\w+$", "");
                byte[] body = answer(web.resolve(source), exchange.getRequestURI().getPath());
                System.out.println("GET https://" + host + exchange.getRequestURI() + " " + (body == null ? 404 : 200));
                exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
                try (OutputStream output = exchange.getResponseBody()) { if (body != null) output.write(body); }
            }
        });
        server.start();
        System.out.println("Skin services on https://127.0.0.1:443 from " + web.toAbsolutePath());
    }

    /** The answer to a request for path from one source's folder, or null for 404. */
    static byte[] answer(Path folder, String path) throws IOException {
        Matcher file = FILE.matcher(path), profile = PROFILE.matcher(path);
        if (!folder.endsWith("official")) {
            Path skin = file.matches() ? folder.resolve((file.group(1) != null ? file.group(1) : file.group(2)) + ".png") : null;
            return skin != null && Files.isRegularFile(skin) ? Files.readAllBytes(skin) : null;
        }
        if (!profile.matches() || !Files.isDirectory(folder)) return null;
        try (DirectoryStream<Path> skins = Files.newDirectoryStream(folder, "*.png")) {
            for (Path skin : skins) {
                // The profile id is the MD5 of the name, the texture hash the SHA-256 of the file.
                String name = skin.getFileName().toString().replaceFirst("\\.png$", ""), id = Hashing.md5().hashBytes(name.getBytes("UTF-8")).toString();
                byte[] bytes = Files.readAllBytes(skin);
                // Mojang's services give an account's own UUID, not a hash of its name, and their
                // textures value also carries fields such as timestamp, profileId and profileName
                // that this JSON leaves out.
                String hash = Hashing.sha256().hashBytes(bytes).toString(), profileJson = "{\"id\":\"" + id + "\",\"name\":\"" + name + "\"";
                String textures = "{\"textures\":{\"SKIN\":{\"url\":\"http://textures.minecraft.net/texture/" + hash + "\"}}}";
                // Mojang's name lookup ignores letter case; this match is exact.
                if (name.equals(profile.group(1))) return (profileJson + "}").getBytes("UTF-8");
                if (id.equals(profile.group(2))) return (profileJson + ",\"properties\":[{\"name\":\"textures\",\"value\":\""
                        + BaseEncoding.base64().encode(textures.getBytes("UTF-8")) + "\"}]}").getBytes("UTF-8");
                if (hash.equals(profile.group(3))) return bytes;
            }
        }
        return null;
    }
}

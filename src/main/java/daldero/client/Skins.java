/*
 * Loads skin images from an ordered list of sources: a local skins folder and several HTTPS
 * services. configure reads or creates the properties file and publishes one settings instance in
 * active. fetch validates a skin filename, takes one of four permits and asks each source in
 * priority order through from until one returns a decoded image. Every file and network read goes
 * through size-capped helpers, and every image passes SkinPng.decode. skinPath turns a legacy skin
 * URL into the filename that fetch expects.
 */
package daldero.client;

import argo.jdom.JdomParser;
import argo.jdom.JsonNode;
import argo.saj.InvalidSyntaxException;

import com.google.common.io.BaseEncoding;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.Semaphore;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.HttpsURLConnection;

public final class Skins {
    private static final String DEFAULT = "local,tlauncher,official,mc-heads,minotar";
    private static final String TEMPLATE = "# Daldero 1.5.2 -- change while the game is closed\n"
            + "enabled=true\npriority=" + DEFAULT + "\ntimeout=5000\n";

    /**
     * The default list doubles as the set of accepted source ids.
     */
    private static final List<String> IDS = Arrays.asList(DEFAULT.split(","));
    /**
     * Group 1 is the username; the character class excludes separators and dots, so the name
     * cannot leave the skins folder when resolved.
     */
    private static final Pattern FILE = Pattern.compile("([A-Za-z0-9_]{1,16})\\.png");

    /**
     * Only the texture hash is kept, and the URL is rebuilt as HTTPS from it.
     */
    private static final Pattern TEXTURE = Pattern.compile("https?://textures\\.minecraft\\.net/texture/([a-f0-9]{56,64})");

    private static final Logger LOG = Logger.getLogger("DalderoSkins");
    /**
     * At most four fetches run at once; fairness serves waiting threads in arrival order.
     */
    private static final Semaphore SLOTS = new Semaphore(4, true);
    /**
     * Null means skins are off; fetch reads it once, so a concurrent configure cannot swap
     * settings mid-fetch.
     */
    private static volatile Skins active;

    private final Path directory;
    /**
     * Insertion order is the try order and repeats collapse, so "local,official,local" tries local
     * and then official.
     */
    private final Set<String> priority = new LinkedHashSet<>();
    private final int timeout;

    private Skins(File root, Properties values) throws IOException {
        // toRealPath throws if the game directory does not exist.
        this.directory = root.toPath().toRealPath().resolve("skins");
        // A non-number throws NumberFormatException, an IllegalArgumentException that configure
        // catches; accepted values are 1000 to 60000 ms.
        this.timeout = Integer.parseInt(values.getProperty("timeout", "5000").trim());
        if (timeout < 1000 || timeout > 60000) throw new IllegalArgumentException();
        // The -1 limit keeps trailing empty items, so "local," fails on the empty id instead of
        // being ignored.
        for (String id : values.getProperty("priority", DEFAULT).split(",", -1)) {
            String clean = id.trim().toLowerCase(Locale.ROOT);
            if (!IDS.contains(clean)) throw new IllegalArgumentException();
            priority.add(clean);
        }
    }

    public static void configure(File game) {
        // Cleared first so any failure below leaves skins disabled.
        active = null;
        try {
            Path file = game.toPath().resolve("config").resolve("daldero-skins.properties");
            Files.createDirectories(file.getParent());
            if (Files.notExists(file)) Files.write(file, TEMPLATE.getBytes("US-ASCII"), StandardOpenOption.CREATE_NEW);
            Properties values = new Properties();
            try (InputStream input = Files.newInputStream(file)) { values.load(input); }
            String enabled = values.getProperty("enabled", "true").trim();
            // enabled=false turns skins off with no warning; any value other than true or false is
            // an error.
            if ("false".equalsIgnoreCase(enabled)) return;
            if (!"true".equalsIgnoreCase(enabled)) throw new IllegalArgumentException();
            active = new Skins(game, values);
        } catch (IOException | IllegalArgumentException exception) {
            LOG.warning("Skins disabled: check config/daldero-skins.properties and its permissions.");
        }
    }

    private static final String[] PREFIXES = {
        "http://skins.minecraft.net/MinecraftSkins/",
        "https://skins.minecraft.net/MinecraftSkins/",
        "http://s3.amazonaws.com/MinecraftSkins/",
        "https://s3.amazonaws.com/MinecraftSkins/"
    };

    public static String skinPath(String url) {
        if (url == null) return null;
        for (String prefix : PREFIXES) {
            if (url.startsWith(prefix)) return url.substring(prefix.length());
        }
        return null;
    }

    public static BufferedImage fetch(String filename) {
        Skins current = active;
        Matcher match = FILE.matcher(filename);
        if (current == null || !match.matches()) return null;
        // On interrupt the flag is restored and no skin is returned.
        try { SLOTS.acquire(); } catch (InterruptedException interrupted) { Thread.currentThread().interrupt(); return null; }
        try {
            for (String source : current.priority) {
                try {
                    BufferedImage skin = current.from(source, match.group(1));
                    if (skin != null) return skin;
                } catch (IOException | InvalidSyntaxException | RuntimeException failure) {
                    LOG.fine("Skin unavailable from " + source);
                }
            }
            return null;
        } finally {
            SLOTS.release();
        }
    }

    private BufferedImage from(String source, String username) throws IOException, InvalidSyntaxException {
        String url;
        if (source.equals("local")) {
            Path file = directory.resolve(username + ".png");
            // NOFOLLOW_LINKS makes a symbolic link for either the folder or the file count as
            // absent.
            if (!Files.isDirectory(directory, LinkOption.NOFOLLOW_LINKS)
                    || !Files.isRegularFile(file, LinkOption.NOFOLLOW_LINKS)) return null;
            try (InputStream input = Files.newInputStream(file, LinkOption.NOFOLLOW_LINKS)) {
                return SkinPng.decode(read(input, SkinPng.LIMIT));
            }
        } else if (source.equals("tlauncher")) {
            url = "https://auth.tlauncher.org/skin/fileservice/skins/skin_" + username + ".png";
        } else if (source.equals("mc-heads")) {
            url = "https://mc-heads.net/skin/" + username;
        } else if (source.equals("minotar")) {
            url = "https://minotar.net/skin/" + username;
        } else {
            // This source needs two lookups: the name gives a 32-digit hex UUID, then the UUID
            // gives the profile that holds the texture URL.
            String uuid = json("https://api.mojang.com/users/profiles/minecraft/" + username).getStringValue("id");
            if (!uuid.matches("[a-fA-F0-9]{32}")) return null;
            url = textureUrl(json("https://sessionserver.mojang.com/session/minecraft/profile/" + uuid));
            if (url == null) return null;
        }
        return SkinPng.decode(get(url, SkinPng.LIMIT));
    }

    static String textureUrl(JsonNode profile) throws IOException, InvalidSyntaxException {
        // The first property named textures decides the result, and its value is Base64-encoded
        // JSON.
        for (JsonNode property : profile.getArrayNode("properties")) {
            if (!"textures".equals(property.getStringValue("name"))) continue;
            byte[] data = BaseEncoding.base64().decode(property.getStringValue("value"));
            JsonNode textures = new JdomParser().parse(new String(data, "UTF-8"));
            if (!textures.isStringValue("textures", "SKIN", "url")) return null;
            Matcher texture = TEXTURE.matcher(textures.getStringValue("textures", "SKIN", "url"));
            return texture.matches() ? "https://textures.minecraft.net/texture/" + texture.group(1) : null;
        }
        return null;
    }

    private JsonNode json(String address) throws IOException, InvalidSyntaxException {
        // Profile responses are capped at 16 KiB.
        return new JdomParser().parse(new String(get(address, 16 * 1024), "UTF-8"));
    }

    private byte[] get(String address, int limit) throws IOException {
        // Every address built in this class is HTTPS, so the cast holds.
        HttpsURLConnection connection = (HttpsURLConnection) new URL(address).openConnection();
        // The connect time is capped at 4 s: with timeout 5000 the connect limit is 4000 ms and
        // the read limit is 5000 ms.
        connection.setConnectTimeout(Math.min(timeout, 4000));
        connection.setReadTimeout(timeout);
        // Redirects are not followed, so a 3xx answer fails the 200 check below.
        connection.setInstanceFollowRedirects(false);
        connection.setUseCaches(false);
        connection.setRequestProperty("User-Agent", "DalderoSkins/1.0");
        try {
            // A missing Content-Length reads as -1 and passes, and read still enforces the limit
            // while copying.
            if (connection.getResponseCode() != 200 || connection.getContentLengthLong() > limit) throw new IOException("Unavailable");
            try (InputStream input = connection.getInputStream()) { return read(input, limit); }
        } finally {
            connection.disconnect();
        }
    }

    static byte[] read(InputStream in, int limit) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] part = new byte[4096];
        int read;
        while ((read = in.read(part)) != -1) {
            // The check comes before writing: with limit 131072 and 130000 bytes held, a 4096-byte
            // chunk exceeds the remaining 1072 and throws.
            if (read > limit - out.size()) throw new IOException("Size limit");
            out.write(part, 0, read);
        }
        return out.toByteArray();
    }
}

/*
 * Tests Skins. It checks the settings that Core.injectData writes and Skins.configure reads,
 * fetching from the local folder, and refusing broken settings, escaping names and links. It also
 * checks how legacy skin URLs map to a file name, how the texture URL is picked from profile JSON,
 * and the size limit of read. The static png and configure helpers also feed SkinHookTest and
 * SkinPngTest, so changing what they write changes those tests too.
 */
package daldero.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import argo.jdom.JdomParser;

import com.google.common.io.BaseEncoding;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;

import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SkinsTest {
    @Rule public TemporaryFolder folder = new TemporaryFolder();

    /** A 64-pixel-wide skin PNG whose top-left pixel is #123456. */
    public static byte[] png(int height) throws IOException {
        BufferedImage image = new BufferedImage(64, height, BufferedImage.TYPE_INT_ARGB);
        image.setRGB(0, 0, 0xff123456);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    /** Configures Skins with a game folder holding skins/Alice.png (64x64) and the given settings. */
    public static Path configure(File game, String settings) throws IOException {
        Path skins = Files.createDirectories(game.toPath().resolve("skins"));
        Files.write(skins.resolve("Alice.png"), png(64));
        // The settings file is overwritten on each call, so a later configure replaces what
        // injectData or an earlier call wrote.
        Files.write(Files.createDirectories(game.toPath().resolve("config")).resolve("daldero-skins.properties"), settings.getBytes("US-ASCII"));
        Skins.configure(game);
        return skins;
    }

    @Test public void injectDataMakesSettingsFromTemplateAndSkinsLoad() throws IOException {
        File game = folder.newFolder();
        new Core().injectData(Collections.<String, Object>singletonMap("mcLocation", game));
        String settings = new String(Files.readAllBytes(game.toPath().resolve("config/daldero-skins.properties")), "US-ASCII");
        // The file written by injectData must end with exactly these three settings, in this
        // order.
        assertTrue(settings, settings.endsWith("\nenabled=true\npriority=local,tlauncher,official,mc-heads,minotar\ntimeout=5000\n"));
        configure(game, "priority=local");
        BufferedImage skin = Skins.fetch("Alice.png");
        // Alice.png on disk is 64x64, yet fetch gives 64 by 32.
        assertEquals(64, skin.getWidth());
        assertEquals(32, skin.getHeight());
    }

    @Test public void eachBrokenSettingLeavesSkinsOff() throws IOException {
        // Each setting follows a valid priority line in a fresh game folder: a false or
        // non-boolean enabled, timeouts 999 and 60001 (while the default 5000 passes), a
        // non-number timeout, an unknown source, and an empty entry after a comma.
        for (String setting : new String[]{"enabled=false", "enabled=yes", "timeout=999", "timeout=60001", "timeout=fast",
                "priority=local,cloud", "priority=local,"}) {
            configure(folder.newFolder(), "priority=local\n" + setting);
            assertNull(setting, Skins.fetch("Alice.png"));
        }
    }

    @Test public void refusedNamesAndLinksGiveNoSkin() throws IOException {
        Path skins = configure(folder.newFolder(), "priority=local");
        // Refused although it resolves back to the real Alice.png in the same folder.
        assertNull(Skins.fetch("../skins/Alice.png"));
        // Bob.png is a symbolic link to a valid skin, and fetch still gives null.
        Files.createSymbolicLink(skins.resolve("Bob.png"), skins.resolve("Alice.png"));
        assertNull(Skins.fetch("Bob.png"));
    }

    @Test public void skinPathTakesEachLegacyPrefix() {
        for (String prefix : new String[]{"http://skins.minecraft.net", "https://skins.minecraft.net",
                "http://s3.amazonaws.com", "https://s3.amazonaws.com"}) {
            // Both schemes on both hosts map to the part after /MinecraftSkins/.
            assertEquals("Alice.png", Skins.skinPath(prefix + "/MinecraftSkins/Alice.png"));
        }
        assertNull(Skins.skinPath("http://example.org/MinecraftSkins/Alice.png"));
    }

    private static final String HASH = "0123456789abcdef0123456789abcdef0123456789abcdef0123456789abcdef";

    /** textureUrl of a profile with an unrelated property, then one textures property for each SKIN url (null: none). */
    private static String textureUrl(String... skins) throws Exception {
        // An unrelated property comes first, which shows that textureUrl picks properties by name.
        String properties = "{\"name\": \"other\", \"value\": \"\"}";
        for (String url : skins) {
            String value = "{\"textures\": {" + (url == null ? "" : "\"SKIN\": {\"url\": \"" + url + "\"}") + "}}";
            properties += ", {\"name\": \"textures\", \"value\": \"" + BaseEncoding.base64().encode(value.getBytes("UTF-8")) + "\"}";
        }
        return Skins.textureUrl(new JdomParser().parse("{\"properties\": [" + properties + "]}"));
    }

    @Test public void firstTexturesPropertyDecidesTheUrl() throws Exception {
        String https = "https://textures.minecraft.net/texture/";
        // The first textures property wins: its http URL with a 64-digit lowercase hash comes back
        // as https, and the second, with a 56-digit hash, is never used.
        assertEquals(https + HASH, textureUrl("http://textures.minecraft.net/texture/" + HASH, https + HASH.substring(8)));
        // A first textures property without SKIN gives null, even though a valid one follows.
        assertNull(textureUrl(null, https + HASH));
        assertNull(textureUrl("https://example.org/texture/" + HASH));
        assertNull(textureUrl(https + HASH.toUpperCase()));
    }

    @Test(expected = IOException.class) public void readRefusesMoreThanTheLimit() throws IOException {
        // Eleven bytes against a limit of ten; one byte over is enough to throw.
        Skins.read(new ByteArrayInputStream(new byte[11]), 10);
    }
}

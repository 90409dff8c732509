/*
 * Checks the patch that Core's first ASM transformer makes to the game class bfv, and also
 * Daldero152Skin.load. setUp points Skins at a temporary folder with only the local source.
 * download runs a freshly patched bfv and captures what the game's own body prints, so empty
 * output shows the hook handled the URL itself. The transformer must also pass other classes
 * through untouched and throw on a bfv it cannot hook.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import cpw.mods.fml.relauncher.IClassTransformer;

import daldero.client.Core;
import daldero.client.SkinsTest;

import host.Launch;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Collections;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.Opcodes;

public class SkinHookTest {
    /**
     * Legacy skin URL for the name Alice; setUp puts a 64x64 Alice.png in the skins folder, so the
     * local source can answer it.
     */
    private static final String ALICE = "http://skins.minecraft.net/MinecraftSkins/Alice.png";

    @Rule public TemporaryFolder folder = new TemporaryFolder();
    private IClassTransformer transformer;

    @Before public void setUp() throws Exception {
        SkinsTest.configure(folder.newFolder(), "priority=local");
        transformer = (IClassTransformer) Class.forName(new Core().getASMTransformerClass()[0]).newInstance();
    }

    /** Runs a patched bfv for url and returns what the game's own body printed. */
    private String download(String url, bfu result) throws Exception {
        // Each call defines bfv anew in a loader of its own, so every test gets a freshly
        // transformed class.
        Class<?> patched = Launch.load("bfv", Collections.singletonList(transformer));
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        try {
            ((Runnable) patched.getConstructor(String.class, bfw.class, bfu.class).newInstance(url, null, result)).run();
        } finally {
            // Restored in finally, so a run that throws does not leave later output captured.
            System.setOut(out);
        }
        return printed.toString();
    }

    @Test public void patchedDownloadStoresLocalSkinInsteadOfGameDownload() throws Exception {
        bfu result = new bfu();
        // Empty output means the game's body never ran; the local file is 64x64, yet the stored
        // image is 32 high even with a null converter.
        assertEquals("", download(ALICE, result));
        assertEquals(32, result.a.getHeight());
        // A URL on another host reaches the game's body, which prints "game download", and
        // result.a stays null.
        assertTrue(download("http://example.org/x.png", result = new bfu()).contains("game download"));
        assertNull(result.a);
    }

    @Test(expected = IllegalStateException.class) public void transformerPassesOtherClassesAndRefusesBfvWithoutRun() {
        byte[] bytes = {1, 2, 3};
        // Other class names get the very same array back and null bytes give null; the expected
        // exception must come from the last call, a bfv that extends Thread and has no methods at
        // all.
        assertSame(bytes, transformer.transform("bfw", "bfw", bytes));
        assertNull(transformer.transform("bfv", "bfv", null));
        ClassWriter writer = new ClassWriter(0);
        writer.visit(Opcodes.V1_6, Opcodes.ACC_PUBLIC, "bfv", null, "java/lang/Thread", null);
        transformer.transform("bfv", "bfv", writer.toByteArray());
    }

    @Test public void loadTakesLegacyPathsAndAppliesTheConverter() {
        BufferedImage converted = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB);
        bfu result = new bfu();
        // The same path on a non-legacy host returns false and leaves result untouched.
        assertFalse(Daldero152Skin.load("http://example.org/MinecraftSkins/Alice.png", null, result));
        assertNull(result.a);
        assertTrue(Daldero152Skin.load(ALICE, null, result));
        assertEquals(0xff123456, result.a.getRGB(0, 0));
        // The converter's return value is stored as that same object.
        assertTrue(Daldero152Skin.load(ALICE, image -> converted, result));
        assertSame(converted, result.a);
    }
}

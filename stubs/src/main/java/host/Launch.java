/*
 * Stand-in for FML's loader and the game around it (see stubs/launch): it loads the coremod that a
 * jar on the class path names in its FMLCorePlugin manifest attribute, loads the game's class bfv
 * through the plugin's transformers, starts the mod container, downloads each skin URL given as
 * the game would and runs one client tick with left control held.
 */
package host;

import com.google.common.eventbus.EventBus;
import com.google.common.io.ByteStreams;

import cpw.mods.fml.client.registry.KeyBindingRegistry;
import cpw.mods.fml.common.DummyModContainer;
import cpw.mods.fml.common.LoadController;
import cpw.mods.fml.common.TickType;
import cpw.mods.fml.common.event.FMLInitializationEvent;
import cpw.mods.fml.relauncher.IClassTransformer;
import cpw.mods.fml.relauncher.IFMLLoadingPlugin;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.jar.Manifest;

import net.minecraft.client.Minecraft;

import org.lwjgl.input.Keyboard;

import unnamed.ava;
import unnamed.bfj;
import unnamed.bfu;
import unnamed.bfw;

public final class Launch {
    public static void main(String[] args) throws Exception {
        IFMLLoadingPlugin plugin = null;
        for (URL url : Collections.list(Launch.class.getClassLoader().getResources("META-INF/MANIFEST.MF"))) {
            try (InputStream input = url.openStream()) {
                String name = new Manifest(input).getMainAttributes().getValue("FMLCorePlugin");
                if (name != null) plugin = (IFMLLoadingPlugin) Class.forName(name).newInstance();
            }
        }
        // FML also calls getLibraryRequestClass and getSetupClass and passes entries such as
        // coremodList and coremodLocation; here neither call is made and the map holds only
        // mcLocation.
        plugin.injectData(Collections.<String, Object>singletonMap("mcLocation", new File(args[0])));

        List<IClassTransformer> transformers = new ArrayList<>();
        for (String name : plugin.getASMTransformerClass()) transformers.add((IClassTransformer) Class.forName(name).newInstance());
        // FML's class loader runs the transformers over every class it loads; here only bfv goes
        // through them.
        Class<?> download = load("bfv", transformers);

        DummyModContainer container = (DummyModContainer) Class.forName(plugin.getModContainerClass()).newInstance();
        EventBus bus = new EventBus();
        container.registerBus(bus, new LoadController());
        bus.post(new FMLInitializationEvent());

        bfw converter = new bfw() {
            @Override public BufferedImage a(BufferedImage image) {
                BufferedImage skin = new BufferedImage(64, 32, BufferedImage.TYPE_INT_ARGB);
                skin.getGraphics().drawImage(image, 0, 0, null);
                return skin;
            }
        };
        for (String url : Arrays.asList(args).subList(1, args.length)) {
            bfu result = new bfu();
            ((Runnable) download.getConstructor(String.class, bfw.class, bfu.class).newInstance(url, converter, result)).run();
            BufferedImage skin = result.a;
            System.out.println(skin == null ? url + ": no skin"
                    : String.format("%s: %dx%d #%06x", url, skin.getWidth(), skin.getHeight(), skin.getRGB(0, 0) & 0xffffff));
        }

        Minecraft game = Minecraft.x();
        List<ava> bindings = new ArrayList<>(Arrays.asList(new ava("key.forward", Keyboard.KEY_W),
                new ava("key.sneak", Keyboard.KEY_LSHIFT), new ava("key.jump", Keyboard.KEY_SPACE)));
        for (KeyBindingRegistry.KeyHandler handler : KeyBindingRegistry.HANDLERS) bindings.addAll(Arrays.asList(handler.keyBindings));
        game.z.W = bindings.toArray(new ava[0]);
        bfj player = new bfj();
        player.F = true;
        player.b.b = 1.0F;
        game.g = player;
        game.x = true;
        // FML calls keyDown only while the bound key is actually held, checked through LWJGL each
        // tick; here every left-control binding gets keyDown at tick start and end with no
        // key-state check.
        for (boolean tickEnd : new boolean[]{false, true}) {
            for (KeyBindingRegistry.KeyHandler handler : KeyBindingRegistry.HANDLERS) {
                for (ava binding : handler.keyBindings) {
                    if (binding.d == Keyboard.KEY_LCONTROL) handler.keyDown(EnumSet.of(TickType.CLIENT), binding, tickEnd, false);
                }
            }
        }
        System.out.println("sprinting: " + player.ah());
    }

    /**
     * Defines the named game class from the bytes on the class path after each transformer, in a
     * loader of its own as FML's class loader does; every other class comes from the class path.
     */
    public static Class<?> load(final String name, List<IClassTransformer> transformers) throws IOException, ClassNotFoundException {
        byte[] bytes;
        try (InputStream input = Launch.class.getClassLoader().getResourceAsStream(name.replace('.', '/') + ".class")) {
            bytes = ByteStreams.toByteArray(input);
        }
        for (IClassTransformer transformer : transformers) bytes = transformer.transform(name, name, bytes);
        final byte[] result = bytes;
        return new ClassLoader(Launch.class.getClassLoader()) {
            @Override protected Class<?> loadClass(String type, boolean resolve) throws ClassNotFoundException {
                if (!type.equals(name)) return super.loadClass(type, resolve);
                Class<?> loaded = findLoadedClass(type);
                return loaded != null ? loaded : defineClass(name, result, 0, result.length);
            }
        }.loadClass(name);
    }
}

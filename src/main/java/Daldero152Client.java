/*
 * Registers a client-side mod container on the FML event bus and, once initialization arrives,
 * installs a key handler bound to left control. The constructor fills in metadata, registerBus
 * subscribes the container so init gets the event, and the handler's keyDown checks state each
 * tick before calling trySprint.
 */

import com.google.common.eventbus.EventBus;
import com.google.common.eventbus.Subscribe;

import cpw.mods.fml.client.registry.KeyBindingRegistry;
import cpw.mods.fml.common.DummyModContainer;
import cpw.mods.fml.common.FMLLog;
import cpw.mods.fml.common.LoadController;
import cpw.mods.fml.common.ModMetadata;
import cpw.mods.fml.common.TickType;
import cpw.mods.fml.common.event.FMLInitializationEvent;

import java.util.Collections;
import java.util.EnumSet;

import net.minecraft.client.Minecraft;

import org.lwjgl.input.Keyboard;

public final class Daldero152Client extends DummyModContainer {
    public Daldero152Client() {
        super(new ModMetadata());
        ModMetadata metadata = getMetadata();
        metadata.modId = "Retrocraft152Client";
        metadata.name = "Daldero 1.5.2 Client";
        metadata.version = "1.0.0";
        metadata.authorList = Collections.singletonList("example-author");
        metadata.description = "Sprint control and legacy player skins";
    }

    @Override
    public boolean registerBus(EventBus bus, LoadController controller) {
        // Without this registration the @Subscribe init method would never receive the
        // initialization event, and returning true keeps the container active.
        bus.register(this);
        return true;
    }

    @Subscribe
    public void init(FMLInitializationEvent event) {
        KeyBindingRegistry.registerKeyBinding(new Sprint());
    }

    static final class Sprint extends KeyBindingRegistry.KeyHandler {
        private boolean checked;

        Sprint() {
            // The boolean array pairs with the binding array by index, and true asks for repeated
            // keyDown calls while the key stays held.
            super(new ava[]{new ava("Daldero Sprint", Keyboard.KEY_LCONTROL)}, new boolean[]{true});
        }

        public String getLabel() {
            return "Daldero Sprint";
        }

        public EnumSet<TickType> ticks() {
            return EnumSet.of(TickType.CLIENT);
        }

        public void keyUp(EnumSet<TickType> types, ava kb, boolean end) {
        }

        public void keyDown(EnumSet<TickType> types, ava kb, boolean tickEnd, boolean repeat) {
            // keyDown is called at both tick start and tick end, so handling only the end runs the
            // logic once per tick.
            if (!tickEnd) return;
            Minecraft mc = Minecraft.x();
            bfj player = mc.g;
            if (player == null || mc.s != null || !mc.x) return;
            // Warn once if another binding uses the same key.
            if (!checked) {
                for (ava other : mc.z.W) {
                    if (other != kb && other.d == kb.d) {
                        FMLLog.warning("[Daldero] Sprint shares a key: check Options > Controls (Zoom / Boost Key).");
                        break;
                    }
                }
                // Set after a single scan whether or not a clash was found, so the warning is
                // logged at most once per handler instance.
                checked = true;
            }
            trySprint(player);
        }
    }

    // Starts sprinting only when the player is in a state that allows it.
    static void trySprint(bfj player) {
        // Every condition must hold at once, so any single failing check leaves player unchanged.
        if (player.F && !player.G && !player.ah()
                && player.b.b >= 0.8F && !player.b.d
                && !player.bX()
                && (player.cn().a() > 6 || player.ce.c)
                && !player.a(mk.q)) {
            player.c(true);
        }
    }
}

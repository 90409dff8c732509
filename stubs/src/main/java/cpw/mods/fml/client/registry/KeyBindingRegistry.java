/*
 * Stand-in for FML's key binding registry: it keeps the registered handlers, whose bindings the
 * game adds to its settings and whose keyDown it calls at each tick start and end while a bound key
 * is held (see host.Launch).
 */
package cpw.mods.fml.client.registry;

import cpw.mods.fml.common.TickType;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

import unnamed.ava;

public final class KeyBindingRegistry {
    public static final List<KeyHandler> HANDLERS = new ArrayList<>();

    public static void registerKeyBinding(KeyHandler handler) {
        HANDLERS.add(handler);
    }

    public abstract static class KeyHandler {
        public final ava[] keyBindings;

        // The launcher runs a single tick, so the repeat flags are never consulted.
        public KeyHandler(ava[] keyBindings, boolean[] repeatings) {
            this.keyBindings = keyBindings;
        }

        public abstract String getLabel();
        public abstract EnumSet<TickType> ticks();
        public abstract void keyDown(EnumSet<TickType> types, ava kb, boolean tickEnd, boolean isRepeat);
        public abstract void keyUp(EnumSet<TickType> types, ava kb, boolean tickEnd);
    }
}

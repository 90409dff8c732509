/*
 * Stand-in for the game client: x() gives the running game, g its player, s the open screen or
 * null, x whether the window has focus and z the settings, whose W holds every key binding.
 */
package net.minecraft.client;

import unnamed.ava;
import unnamed.bfj;

public class Minecraft {
    private static final Minecraft GAME = new Minecraft();

    public bfj g;
    public Object s;
    public boolean x;
    public final Settings z = new Settings();

    public static Minecraft x() {
        return GAME;
    }

    public static class Settings {
        public ava[] W = new ava[0];
    }
}

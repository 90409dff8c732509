/*
 * Stand-in for the game's client player (moved into the default package by host.Remap), holding
 * what the sprint rule reads: F on the ground, G a state that rules sprinting out, ah() whether it
 * sprints already, b the movement input, bX() whether it uses an item, cn() the food stats, ce the
 * capabilities and a(mk) whether an effect is active. c(boolean) sets sprinting.
 */
package unnamed;

import java.util.HashSet;
import java.util.Set;

public class bfj {
    public boolean F, G, sprinting, usingItem;
    public final MovementInput b = new MovementInput();
    public final FoodStats food = new FoodStats();
    public final Capabilities ce = new Capabilities();
    public final Set<mk> effects = new HashSet<>();

    public boolean ah() { return sprinting; }
    public boolean bX() { return usingItem; }
    public FoodStats cn() { return food; }
    public boolean a(mk effect) { return effects.contains(effect); }
    public void c(boolean sprint) { sprinting = sprint; }

    /** b is how far forward the player moves (1.0 walking), d whether it sneaks. */
    public static class MovementInput {
        public float b;
        public boolean d;
    }

    /** a() is the food level, 20 when full. */
    public static class FoodStats {
        public int level = 20;
        public int a() { return level; }
    }

    /** c is whether the player may fly. */
    public static class Capabilities {
        public boolean c;
    }
}

/*
 * Stand-in for the game's potion effect (moved into the default package by host.Remap): q is
 * blindness.
 */
package unnamed;

public class mk {
    public static final mk q = new mk();
}

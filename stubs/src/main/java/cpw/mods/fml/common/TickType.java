/*
 * Stand-in for FML's tick types: CLIENT is the game client's tick.
 */
package cpw.mods.fml.common;

public enum TickType {
    CLIENT
}

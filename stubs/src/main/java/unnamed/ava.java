/*
 * Stand-in for the game's key binding (written in package unnamed, moved into the default package
 * by host.Remap): d is the LWJGL key code.
 */
package unnamed;

public class ava {
    public final int d;

    public ava(String description, int key) {
        this.d = key;
    }
}

/*
 * Stand-in for FML's class transformer: host.Launch passes the game's class bytes through each one.
 */
package cpw.mods.fml.relauncher;

public interface IClassTransformer {
    byte[] transform(String name, String transformedName, byte[] bytes);
}

/*
 * Stand-in for FML's log, writing to the java.util.logging logger "ForgeModLoader".
 */
package cpw.mods.fml.common;

import java.util.logging.Logger;

public final class FMLLog {
    public static void warning(String format, Object... data) {
        Logger.getLogger("ForgeModLoader").warning(String.format(format, data));
    }
}

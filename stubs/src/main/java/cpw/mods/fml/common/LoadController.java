/*
 * Stand-in for FML's LoadController, which FML hands to each container's registerBus.
 */
package cpw.mods.fml.common;

public class LoadController {
}

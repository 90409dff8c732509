/*
 * Stand-in for FML's initialization event, posted on each container's bus.
 */
package cpw.mods.fml.common.event;

public class FMLInitializationEvent {
}

/*
 * Stand-in for FML's DummyModContainer: a mod container that holds the metadata it is given and
 * takes no events unless a subclass registers on the bus.
 */
package cpw.mods.fml.common;

import com.google.common.eventbus.EventBus;

public class DummyModContainer {
    private final ModMetadata metadata;

    public DummyModContainer(ModMetadata metadata) {
        this.metadata = metadata;
    }

    public ModMetadata getMetadata() {
        return metadata;
    }

    public boolean registerBus(EventBus bus, LoadController controller) {
        return false;
    }
}

/*
 * Stand-in for FML's ModMetadata: the description a mod container gives of itself.
 */
package cpw.mods.fml.common;

import java.util.List;

public class ModMetadata {
    public String modId, name, version, description;
    public List<String> authorList;
}

/*
 * FML loading plugin that registers SkinTransformer for class rewriting and passes the game
 * directory that FML supplies under "mcLocation" to Skins.configure.
 */
package daldero.client;

import cpw.mods.fml.relauncher.IFMLLoadingPlugin;

import java.io.File;
import java.util.Map;

@IFMLLoadingPlugin.MCVersion("1.5.2")
@IFMLLoadingPlugin.TransformerExclusions("daldero.client.")
public final class Core implements IFMLLoadingPlugin {
    @Override public String[] getLibraryRequestClass() { return null; }
    @Override public String[] getASMTransformerClass() { return new String[]{"daldero.client.SkinTransformer"}; }
    @Override public String getModContainerClass() { return "Daldero152Client"; }
    @Override public String getSetupClass() { return null; }

    @Override
    public void injectData(Map<String, Object> data) {
        Skins.configure((File) data.get("mcLocation"));
    }
}

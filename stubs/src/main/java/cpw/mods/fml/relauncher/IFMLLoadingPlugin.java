/*
 * Stand-in for FML's coremod entry point: host.Launch creates the class that a mod jar's
 * FMLCorePlugin manifest attribute names and calls it as FML would.
 */
package cpw.mods.fml.relauncher;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Map;

public interface IFMLLoadingPlugin {
    String[] getLibraryRequestClass();
    String[] getASMTransformerClass();
    String getModContainerClass();
    String getSetupClass();
    void injectData(Map<String, Object> data);

    @Retention(RetentionPolicy.RUNTIME)
    @interface MCVersion { String value(); }

    @Retention(RetentionPolicy.RUNTIME)
    @interface TransformerExclusions { String[] value(); }
}

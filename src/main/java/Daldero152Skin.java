/*
 * Fetches the skin image for a legacy skin URL and stores it in result.a, converted first when a
 * converter is given.
 */

import java.awt.image.BufferedImage;

import daldero.client.Skins;

public final class Daldero152Skin {
    public static boolean load(String url, bfw converter, bfu result) {
        String filename = Skins.skinPath(url);
        if (filename == null) return false;
        BufferedImage skin = Skins.fetch(filename);
        if (skin != null) result.a = converter == null ? skin : converter.a(skin);
        // True whenever a path exists, even if the fetch returned null and result.a was left
        // unchanged.
        return true;
    }
}

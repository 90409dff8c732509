/*
 * Fetches the skin image for a username and stores it in rs.a, converted first when a converter is
 * given.
 */

import java.awt.image.BufferedImage;

import daldero.client.Skins;

public final class Daldero152Skin {
    public static boolean load(String username, bfw converter, bfu rs) {
        String url = Skins.skinPath(username);
        if (url == null) return false;
        BufferedImage mc = Skins.fetch(url);
        if (mc != null) rs.a = converter == null ? mc : converter.a(mc);
        // True whenever a path exists, even if the fetch returned null and rs.a was left
        // unchanged.
        return true;
    }
}

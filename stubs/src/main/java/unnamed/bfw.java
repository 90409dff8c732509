/*
 * Stand-in for the game's image converter (moved into the default package by host.Remap), which
 * turns a downloaded skin into the image the game draws.
 */
package unnamed;

import java.awt.image.BufferedImage;

public interface bfw {
    BufferedImage a(BufferedImage image);
}

/*
 * Stand-in for the game's downloaded-image holder (moved into the default package by host.Remap):
 * a is the stored skin.
 */
package unnamed;

import java.awt.image.BufferedImage;

public class bfu {
    public BufferedImage a;
}

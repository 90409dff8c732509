/*
 * Stand-in for the game's skin-download thread (moved into the default package by host.Remap): a is
 * the skin URL, b the converter or null, c where the image goes. Its run() body stands for the
 * game's own download and only says that it ran.
 */
package unnamed;

public class bfv extends Thread {
    final String a;
    final bfw b;
    final bfu c;

    public bfv(String url, bfw converter, bfu result) {
        a = url;
        b = converter;
        c = result;
    }

    @Override
    public void run() {
        System.out.println(a + ": game download");
    }
}

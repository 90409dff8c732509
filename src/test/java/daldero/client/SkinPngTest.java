/*
 * Checks SkinPng.decode: ImageIO's own PNGs of height 32 and 64 decode, as does one with an extra
 * tEXt chunk after IHDR. Each broken variant built from the 64x32 PNG must throw IOException.
 */
package daldero.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Arrays;

import org.junit.Test;

public class SkinPngTest {
    private static byte[] join(byte[]... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] part : parts) out.write(part, 0, part.length);
        return out.toByteArray();
    }

    /** A chunk holding length zero bytes and a zero CRC, which SkinPng does not check. */
    private static byte[] chunk(String type, int length) {
        // Only length and type are written; the data and CRC stay zero from allocate. For example,
        // chunk("tEXt", 4) is 16 bytes.
        return ByteBuffer.allocate(length + 12).putInt(length).put(type.getBytes()).array();
    }

    private static byte[] withInt(byte[] png, int offset, int value) {
        // Copies, so every broken case starts from the same valid PNG.
        byte[] copy = png.clone();
        ByteBuffer.wrap(copy).putInt(offset, value);
        return copy;
    }

    @Test public void decodesAndChecksEachRule() throws IOException {
        byte[] png = SkinsTest.png(32);
        assertEquals(32, SkinPng.decode(SkinsTest.png(64)).getHeight());
        // ImageIO writes the 8-byte signature, the 25-byte IHDR chunk, IDAT and the 12-byte IEND.
        byte[] signature = Arrays.copyOf(png, 8), ihdr = Arrays.copyOfRange(png, 8, 33),
                idat = Arrays.copyOfRange(png, 33, png.length - 12), iend = Arrays.copyOfRange(png, png.length - 12, png.length);
        assertEquals(0xff123456, SkinPng.decode(join(signature, ihdr, chunk("tEXt", 4), idat, iend)).getRGB(0, 0));
        // Cases in order: cut to 44 bytes, three bytes into the IDAT data (33 + 8); signature
        // start zeroed; tEXt ahead of IHDR; width at offset 16 set to 65; height at offset 20 set
        // to 48, though 32 and 64 pass; a PLTE chunk; a 257-byte tRNS; unknown type ABCD; an IEND
        // of length 1; one byte after IEND.
        byte[][] broken = {
            Arrays.copyOf(png, 44), withInt(png, 0, 0),
            join(signature, chunk("tEXt", 4), ihdr, idat, iend),
            withInt(png, 16, 65), withInt(png, 20, 48),
            join(signature, ihdr, chunk("PLTE", 4), idat, iend),
            join(signature, ihdr, chunk("tRNS", 257), idat, iend),
            join(signature, ihdr, chunk("ABCD", 4), idat, iend),
            join(signature, ihdr, idat, chunk("IEND", 1)),
            join(png, new byte[1]),
        };
        for (int i = 0; i < broken.length; i++) {
            try {
                SkinPng.decode(broken[i]);
                fail("case " + i);
            } catch (IOException expected) {
            }
        }
    }
}

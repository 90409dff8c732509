/*
 * Checks a skin PNG chunk by chunk and copies only the chunks needed to draw it into a fresh byte
 * stream. It then decodes that copy with the JDK PNG reader and returns the top 64x32 area.
 * Breaking any size, order or chunk rule throws IOException, which callers treat as no skin.
 */
package daldero.client;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;
import javax.imageio.stream.MemoryCacheImageInputStream;

final class SkinPng {

    static final int LIMIT = 128 * 1024;
    private static final long SIGNATURE = 0x89504e470d0a1a0aL;
    private static final int IHDR = 0x49484452, PLTE = 0x504c5445, TRNS = 0x74524e53, IDAT = 0x49444154, IEND = 0x49454e44;

    static BufferedImage decode(byte[] source) throws IOException {
        ByteBuffer input = ByteBuffer.wrap(source);
        // 45 bytes is the smallest possible file: 8 signature bytes, a 25-byte IHDR chunk and a
        // 12-byte empty IEND.
        if (source.length < 45 || source.length > LIMIT || input.getLong() != SIGNATURE) {
            throw new IOException("Not a skin PNG");
        }

        ByteArrayOutputStream output = new ByteArrayOutputStream();
        output.write(source, 0, 8);
        boolean complete = false;
        while (input.remaining() >= 12) {
            int start = input.position(), length = input.getInt(), type = input.getInt();
            // Each chunk needs its data plus a 4-byte CRC still in the buffer, and IHDR must be
            // exactly the chunk at offset 8 and nowhere else.
            if (length < 0 || length > input.remaining() - 4 || start == 8 != (type == IHDR)) throw new IOException("Invalid PNG chunk");
            if (type == IHDR) {
                // IHDR data starts at start+8 with the width, followed by the height at start+12.
                if (length != 13 || input.getInt(start + 8) != 64) throw new IOException("Unsupported width");
                int height = input.getInt(start + 12);
                if (height != 32 && height != 64) throw new IOException("Unsupported height");
            }
            // A palette holds 1 to 256 three-byte entries, so at most 768 bytes; tRNS holds at
            // most one byte per entry.
            if (type == PLTE && (length == 0 || length > 768 || length % 3 != 0) || type == TRNS && length > 256) {
                throw new IOException("Invalid palette");
            }
            if (type == IHDR || type == PLTE || type == TRNS || type == IDAT || type == IEND) {
                output.write(source, start, length + 12);
            } else if ((type & 0x20000000) == 0) throw new IOException("Unknown critical chunk");
            input.position(start + length + 12);
            // IEND must be empty and end the input; trailing bytes leave complete false.
            if (type == IEND) { complete = length == 0 && !input.hasRemaining(); break; }
        }
        if (!complete) throw new IOException("Missing end of PNG");

        ImageReader reader = ImageIO.getImageReadersByFormatName("PNG").next();
        try (ImageInputStream stream = new MemoryCacheImageInputStream(new ByteArrayInputStream(output.toByteArray()))) {
            reader.setInput(stream, true, true);
            // A 64x64 skin keeps only its upper half.
            return reader.read(0).getSubimage(0, 0, 64, 32);
        } finally {
            reader.dispose();
        }
    }
}

/*
 * Build step of the stand-in host: the game keeps its obfuscated classes in the default package,
 * which Java source in a named package cannot name, so the stand-ins are written in package
 * unnamed. This moves them into the default package and points every reference at the new names.
 */
package host;

import java.io.IOException;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.attribute.BasicFileAttributes;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.commons.Remapper;
import org.objectweb.asm.commons.RemappingClassAdapter;

public final class Remap {
    public static void main(String[] args) throws IOException {
        final Path root = Paths.get(args[0]);
        final Remapper remapper = new Remapper() {
            @Override public String map(String type) {
                return type.startsWith("unnamed/") ? type.substring("unnamed/".length()) : type;
            }
        };
        Files.walkFileTree(root, new SimpleFileVisitor<Path>() {
            @Override public FileVisitResult visitFile(Path file, BasicFileAttributes attributes) throws IOException {
                if (!file.toString().endsWith(".class")) return FileVisitResult.CONTINUE;
                ClassReader reader = new ClassReader(Files.readAllBytes(file));
                ClassWriter writer = new ClassWriter(0);
                reader.accept(new RemappingClassAdapter(writer, remapper), ClassReader.EXPAND_FRAMES);
                Files.delete(file);
                Files.write(root.resolve(remapper.map(reader.getClassName()) + ".class"), writer.toByteArray());
                return FileVisitResult.CONTINUE;
            }
        });
    }
}

/*
 * Rewrites the run()V method of class bfv so it first calls Daldero152Skin.load with the
 * instance's fields a, b and c. It returns at once when that call yields true; otherwise the
 * original body runs unchanged. Every other class passes through untouched.
 */
package daldero.client;

import cpw.mods.fml.relauncher.IClassTransformer;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.Label;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Opcodes;

public final class SkinTransformer implements IClassTransformer {
    @Override
    public byte[] transform(String name, String transformedName, byte[] bytes) {
        if (!"bfv".equals(name) || bytes == null) return bytes;
        ClassReader reader = new ClassReader(bytes);
        // COMPUTE_MAXS recomputes the stack depth, since the inserted code pushes three
        // references.
        ClassWriter writer = new ClassWriter(reader, ClassWriter.COMPUTE_MAXS);
        // A one-element array lets the anonymous visitor record that run()V was found.
        final boolean[] found = new boolean[1];
        reader.accept(new ClassVisitor(Opcodes.ASM4, writer) {
            @Override public MethodVisitor visitMethod(int access, String method, String desc, String signature, String[] exceptions) {
                MethodVisitor output = super.visitMethod(access, method, desc, signature, exceptions);
                if (!"run".equals(method) || !"()V".equals(desc)) return output;
                found[0] = true;
                return new MethodVisitor(Opcodes.ASM4, output) {
                    @Override public void visitCode() {
                        super.visitCode();
                        visitVarInsn(Opcodes.ALOAD, 0); visitFieldInsn(Opcodes.GETFIELD, "bfv", "a", "Ljava/lang/String;");
                        visitVarInsn(Opcodes.ALOAD, 0); visitFieldInsn(Opcodes.GETFIELD, "bfv", "b", "Lbfw;");
                        visitVarInsn(Opcodes.ALOAD, 0); visitFieldInsn(Opcodes.GETFIELD, "bfv", "c", "Lbfu;");
                        visitMethodInsn(Opcodes.INVOKESTATIC, "Daldero152Skin", "load", "(Ljava/lang/String;Lbfw;Lbfu;)Z");
                        // IFEQ jumps past the RETURN when load returned false (zero).
                        Label original = new Label(); visitJumpInsn(Opcodes.IFEQ, original);
                        visitInsn(Opcodes.RETURN); visitLabel(original);
                    }
                };
            }
        }, 0);
        // If bfv has no run()V, the class is rejected instead of loading without the hook.
        if (!found[0]) throw new IllegalStateException("Unsupported Minecraft skin downloader; expected 1.5.2");
        return writer.toByteArray();
    }

}

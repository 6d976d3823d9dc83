// Stand-in for Fabric Loader's class loader (not Fabric's code): game, GeckoLib, Fabric API and
// mod classes are read from the classpath and passed through Mixin's transformer before they are
// defined; the JDK, Mixin, ASM, libraries, test frameworks and the loader itself come from the parent.
package net.fabricmc.loader.impl;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Arrays;
import java.util.List;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.tree.AnnotationNode;
import org.objectweb.asm.tree.ClassNode;
import org.objectweb.asm.tree.MethodNode;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;

/**
 * Defines every class outside the parent-first prefixes itself, after Mixin's transformer rewrites
 * that class's classpath bytes; any other name goes to the parent. A name with no class file still
 * goes to the transformer with null bytes, and a null result becomes a ClassNotFoundException.
 * When verbose is set, each changed class is printed with its merged mixins.
 */
final class TransformingClassLoader extends ClassLoader {
    static {
        registerAsParallelCapable();
    }

    private static final List<String> PARENT_FIRST = List.of(
            "java.", "javax.", "jdk.", "sun.", "com.sun.",
            "org.spongepowered.", "org.objectweb.asm.",
            "org.junit.", "org.opentest4j.", "org.apiguardian.",
            "net.fabricmc.loader.", "net.fabricmc.api.",
            "com.google.", "org.slf4j.", "org.joml.", "org.apache.", "org.jetbrains.", "lombok.");

    /** Set by the start command: each class Mixin changed is printed with its mixins. */
    static boolean verbose;

    private final IMixinTransformer transformer;

    TransformingClassLoader(ClassLoader parent, IMixinTransformer transformer) {
        super("standin-knot", parent);
        this.transformer = transformer;
    }

    static boolean isParentFirst(String name) {
        return PARENT_FIRST.stream().anyMatch(name::startsWith);
    }

    boolean isLoaded(String name) {
        return findLoadedClass(name) != null;
    }

    @Override
    protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
        if (isParentFirst(name))
            return super.loadClass(name, resolve);
        synchronized (getClassLoadingLock(name)) {
            Class<?> loaded = findLoadedClass(name);
            if (loaded == null)
                loaded = findClass(name);
            if (resolve)
                resolveClass(loaded);
            return loaded;
        }
    }

    @Override
    protected Class<?> findClass(String name) throws ClassNotFoundException {
        String path = name.replace('.', '/') + ".class";
        URL url = getParent().getResource(path);
        byte[] original = null;
        if (url != null)
            try (InputStream in = url.openStream()) {
                original = in.readAllBytes();
            } catch (IOException e) {
                throw new ClassNotFoundException(name, e);
            }
        byte[] bytes = transformer.transformClassBytes(name, name, original);
        if (bytes == null)
            throw new ClassNotFoundException(name);
        if (verbose && original != null && !Arrays.equals(original, bytes))
            report(name, bytes);
        int dot = name.lastIndexOf('.');
        if (dot > 0 && getDefinedPackage(name.substring(0, dot)) == null)
            definePackage(name.substring(0, dot), null, null, null, null, null, null, null);
        return defineClass(name, bytes, 0, bytes.length);
    }

    /** Prints which mixins were merged into a class, read from Mixin's own markers. */
    private static void report(String name, byte[] bytes) {
        ClassNode node = new ClassNode();
        new ClassReader(bytes).accept(node, ClassReader.SKIP_CODE);
        java.util.Set<String> mixins = new java.util.TreeSet<>();
        for (MethodNode method : node.methods)
            if (method.visibleAnnotations != null)
                for (AnnotationNode annotation : method.visibleAnnotations)
                    if (annotation.desc.endsWith("/MixinMerged;"))
                        mixins.add(String.valueOf(annotation.values.get(annotation.values.indexOf("mixin") + 1)));
        System.out.println("[loader] " + name + " transformed by " + (mixins.isEmpty() ? node.interfaces : mixins));
    }
}

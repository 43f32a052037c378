// Stand-in for Fabric Loader's Knot class loader: loads the game's and the mods' classes from the
// class path and runs each through the Mixin transformer; libraries come from the parent.
package net.fabricmc.loader.impl.launch.knot;

import java.io.IOException;
import java.io.InputStream;

import org.spongepowered.asm.mixin.transformer.IMixinTransformer;

final class KnotClassLoader extends ClassLoader {
    private static final String[] PARENT = {"java.", "javax.", "jdk.", "sun.", "com.sun.", "org.spongepowered.",
            "org.objectweb.", "com.google.", "it.unimi.", "org.joml.", "io.netty.", "org.slf4j.", "org.junit.",
            "org.opentest4j.", "org.apiguardian.", "net.fabricmc.loader.", "net.fabricmc.api."};

    private final IMixinTransformer transformer;

    KnotClassLoader(IMixinTransformer transformer) {
        super("knot", Knot.class.getClassLoader());
        this.transformer = transformer;
    }

    static byte[] bytes(String name) throws IOException {
        try (InputStream in = Knot.class.getClassLoader().getResourceAsStream(name.replace('.', '/') + ".class")) {
            return in == null ? null : in.readAllBytes();
        }
    }

    @Override
    protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
        for (String prefix : PARENT) if (name.startsWith(prefix)) return super.loadClass(name, resolve);
        synchronized (getClassLoadingLock(name)) {
            Class<?> c = findLoadedClass(name);
            if (c == null) {
                byte[] original;
                try {
                    original = bytes(name);
                } catch (IOException e) {
                    throw new ClassNotFoundException(name, e);
                }
                // Classes that Mixin makes up have no bytes on disk; the transformer generates them.
                byte[] bytes = transformer.transformClassBytes(name, name, original);
                if (bytes == null) throw new ClassNotFoundException(name);
                c = defineClass(name, bytes, 0, bytes.length);
            }
            if (resolve) resolveClass(c);
            return c;
        }
    }
}

// Stand-in for Fabric Loader's Knot launcher: sets Mixin up with the mods' configs and starts the
// game's main inside a transforming class loader.
package net.fabricmc.loader.impl.launch.knot;

import java.io.BufferedReader;
import java.io.PrintStream;

import net.fabricmc.loader.impl.FabricLoaderImpl;

import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;

public final class Knot {
    private static IMixinTransformer transformer;
    private static ClassLoader loader;

    private Knot() {}

    /** The class loader of the game and the mods, once launched. */
    public static ClassLoader loader() {
        return loader;
    }

    private static synchronized IMixinTransformer transformer() {
        if (transformer == null) {
            MixinBootstrap.init();
            MixinEnvironment.getDefaultEnvironment().setSide(MixinEnvironment.Side.CLIENT);
            for (String config : FabricLoaderImpl.INSTANCE.mixinConfigs()) Mixins.addConfiguration(config);
            MixinServiceKnot.startDefault();
            transformer = ((MixinServiceKnot) org.spongepowered.asm.service.MixinService.getService()).createTransformer();
        }
        return transformer;
    }

    /** Runs the game's main in a fresh class loader, on the given input and output; answers when it quits. */
    public static synchronized void launch(BufferedReader in, PrintStream out) throws Exception {
        FabricLoaderImpl.INSTANCE.reset();
        loader = new KnotClassLoader(transformer());
        ClassLoader previous = Thread.currentThread().getContextClassLoader();
        Thread.currentThread().setContextClassLoader(loader);
        try {
            Class.forName("net.minecraft.client.main.Main", true, loader)
                    .getMethod("run", BufferedReader.class, PrintStream.class).invoke(null, in, out);
        } catch (java.lang.reflect.InvocationTargetException e) {
            if (e.getCause() instanceof Exception cause) throw cause;
            throw e;
        } finally {
            Thread.currentThread().setContextClassLoader(previous);
        }
    }
}

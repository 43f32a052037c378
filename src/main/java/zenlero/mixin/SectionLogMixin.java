package zenlero.mixin;

import zenlero.Dev;
import zenlero.arena.Arena;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.LevelRenderer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;

/** Logs chunk-section rebuild activity of the level renderer.
 *
 *  dirty / needsUpdate are counted while an arena is live, allChanged
 *  whenever the flag is on; each distinct call path is logged once.
 *  Sections drawn is sampled every frame. Once a second it prints and
 *  resets. */
@Mixin(LevelRenderer.class)
public abstract class SectionLogMixin {
    private static final boolean ON = Dev.flag("zenlero.secLog");

    private static int zenlero$dirty, zenlero$all, zenlero$update, zenlero$frames;
    private static int zenlero$minDrawn = Integer.MAX_VALUE, zenlero$maxDrawn;
    private static long zenlero$at;

    private static final java.util.Set<String> zenlero$seen =
            new java.util.HashSet<>();

    private static void zenlero$caller(String tag) {
        // Frames 0 and 1 are this method and the injected handler; skipping them starts at the
        // hooked method. The regex keeps the simple class name, so "a.b.Foo" with "bar" becomes
        // "Foo.bar".
        String s = java.util.Arrays.stream(new Throwable().getStackTrace())
                .skip(2).limit(14).map(e -> e.getClassName()
                        .replaceAll(".*\\.", "") + "." + e.getMethodName())
                .reduce((a, b) -> a + " < " + b).orElse("?");
        // The seen set is never cleared, so each tag and call path pair is logged once per process
        // and the set grows with every new path.
        if (zenlero$seen.add(tag + s)) org.slf4j.LoggerFactory.getLogger("zenlero")
                .info("[seclog] {} from {}", tag, s);
    }

    @Inject(method = "setSectionDirty(IIIZ)V", at = @At("HEAD"))
    private void zenlero$dirty(int x, int y, int z, boolean imm,
                              org.spongepowered.asm.mixin.injection.callback
                              .CallbackInfo ci) {
        if (ON && Arena.active()) {
            zenlero$dirty++;
            zenlero$caller("dirty");
        }
    }

    @Inject(method = "allChanged()V", at = @At("HEAD"))
    private void zenlero$all(org.spongepowered.asm.mixin.injection.callback
                            .CallbackInfo ci) {
        // Counted even outside an arena, so it accumulates until the next arena frame prints it.
        if (!ON) return;
        zenlero$all++;
        zenlero$caller("allChanged");
    }

    @Inject(method = "needsUpdate()V", at = @At("HEAD"))
    private void zenlero$update(org.spongepowered.asm.mixin.injection.callback
                               .CallbackInfo ci) {
        if (ON && Arena.active()) {
            zenlero$update++;
            zenlero$caller("needsUpdate");
        }
    }

    @Inject(method = "render", at = @At("RETURN"))
    private void zenlero$frame(org.spongepowered.asm.mixin.injection.callback
                              .CallbackInfo ci) {
        if (!ON || !Arena.active()) return;
        // The cast through Object is needed because the mixin class is not a subtype of the target
        // at compile time.
        int drawn = ((LevelRenderer) (Object) this).countRenderedSections();
        zenlero$frames++;
        zenlero$minDrawn = Math.min(zenlero$minDrawn, drawn);
        zenlero$maxDrawn = Math.max(zenlero$maxDrawn, drawn);
        long now = System.currentTimeMillis();
        // zenlero$at starts at 0, so the first arena frame prints at once with a one-frame sample;
        // after that a line prints at most once per 1000 ms.
        if (now - zenlero$at < 1000) return;
        zenlero$at = now;
        org.slf4j.LoggerFactory.getLogger("zenlero").info(
                "[seclog] {} frames, sections drawn {}-{}, dirty {}, "
                + "needsUpdate {}, allChanged {}, level arena {}",
                zenlero$frames, zenlero$minDrawn, zenlero$maxDrawn, zenlero$dirty,
                zenlero$update, zenlero$all,
                Arena.isArenaLevel(Minecraft.getInstance().level));
        zenlero$dirty = zenlero$update = zenlero$all = zenlero$frames = 0;
        // MAX_VALUE lets the next frame's count become the minimum.
        zenlero$minDrawn = Integer.MAX_VALUE;
        zenlero$maxDrawn = 0;
    }
}

/*
 * Logs a diagnostic description of one entity render state, then reports which mixins were merged
 * into a fixed list of game classes. The state's class name comes first, then one field group for
 * each render-state type it is an instance of. Each class in the list is then looked up by name,
 * and its declared methods are scanned for a merge annotation whose mixin names are collected.
 * Each stage catches any Throwable, so a failure produces a fallback log line rather than an
 * exception, and the class listing still runs after a failed pose read.
 */
package zenlero;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.util.Set;
import java.util.TreeSet;

import zenlero.compat.Mc;

import net.minecraft.client.renderer.entity.state.ArmedEntityRenderState;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.entity.state.HumanoidRenderState;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Diagnostic for the K menu figure: logs the render state it is drawn from, then the mixins
 * merged into each of the classes below.
 *
 * Output goes to latest.log via the normal logger.
 */
final class FigureLog {
    private FigureLog() {}

    /** Classes whose merged mixins get listed. */
    private static final String[] CLASSES = {
            "net.minecraft.client.model.HumanoidModel",
            "net.minecraft.client.model.player.PlayerModel",
            "net.minecraft.client.renderer.entity.player.AvatarRenderer",
            "net.minecraft.client.renderer.entity.LivingEntityRenderer",
            "net.minecraft.client.renderer.entity.layers.ItemInHandLayer",
            "net.minecraft.client.renderer.entity.layers.PlayerItemInHandLayer",
            "net.minecraft.client.renderer.entity.ArmorModelSet",
            "net.minecraft.client.renderer.entity.layers.HumanoidArmorLayer",
            "net.minecraft.world.entity.LivingEntity",
            "net.minecraft.client.gui.render.pip.GuiEntityRenderer",
            "net.minecraft.client.gui.render.GuiRenderer",
            "net.minecraft.client.model.geom.ModelPart"
    };

    /**
     * The three instanceof checks are independent rather than else-if, so a state matching several
     * of these types gets every matching group appended to the same line.
     */
    static void log(EntityRenderState st) {
        Logger log = LoggerFactory.getLogger("zenlero");
        try {
            StringBuilder sb = new StringBuilder("[ZenleRo] K menu figure, as drawn before pinning: ")
                    .append(st.getClass().getName());
            if (st instanceof LivingEntityRenderState l) {
                sb.append(" pose ").append(l.pose)
                        .append(" xRot ").append(l.xRot)
                        .append(" walk ").append(l.walkAnimationSpeed)
                        .append(" kineticHit ").append(l.ticksSinceKineticHitFeedback);
            }
            if (st instanceof ArmedEntityRenderState a) {
                sb.append(" swing ").append(Mc.swingOf(a))
                        .append(" arms ").append(a.rightArmPose).append('/').append(a.leftArmPose)
                        .append(" holds ").append(a.rightHandItemStack).append('/').append(a.leftHandItemStack);
            }
            if (st instanceof HumanoidRenderState h) {
                sb.append(" using ").append(h.isUsingItem)
                        .append(' ').append(h.ticksUsingItem)
                        .append(" swim ").append(h.swimAmount)
                        .append(" crouch ").append(h.isCrouching);
            }
            log.info(sb.toString());
        } catch (Throwable t) {
            log.info("[ZenleRo] K menu figure: couldn't read its pose ({})", t.toString());
        }
        for (String name : CLASSES) {
            try {
                // Passing false for initialize loads the class without running its static
                // initializers.
                Class<?> c = Class.forName(name, false, FigureLog.class.getClassLoader());
                // A TreeSet sorts the mixin names and keeps one copy of each, since one mixin may
                // add several methods to the same class.
                Set<String> targets = new TreeSet<>();
                for (Method m : c.getDeclaredMethods())
                    for (Annotation ann : m.getDeclaredAnnotations())
                        if (ann.annotationType().getName().endsWith(".MixinMerged")) {
                            // Reads the annotation's mixin element reflectively; String.valueOf
                            // keeps a null result as the text "null" instead of throwing.
                            Object mixin = ann.annotationType().getMethod("mixin").invoke(ann);
                            targets.add(String.valueOf(mixin));
                        }
                log.info("[ZenleRo] mixins on {}: {}", c.getSimpleName(),
                        targets.isEmpty() ? "none" : String.join(", ", targets));
            } catch (Throwable t) {
                // A class that cannot be found or read is reported under its full name, since no
                // Class object exists to shorten it.
                log.info("[ZenleRo] mixins on {}: couldn't read ({})", name, t.toString());
            }
        }
    }
}

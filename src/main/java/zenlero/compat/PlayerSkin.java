package zenlero.compat;

import com.mojang.authlib.GameProfile;
import com.mojang.authlib.minecraft.MinecraftProfileTexture;

import java.util.function.Supplier;

import net.minecraft.class_1068;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_640;
import net.minecraft.class_742;

/** Skin texture and model name gathered into one value. */
public record PlayerSkin(class_2960 texture, String model) {

    public static PlayerSkin of(class_742 player) {
        // A null player gives null rather than a skin.
        return player == null ? null : new PlayerSkin(player.method_3117(), player.method_3121());
    }

    public static PlayerSkin of(class_640 info) {
        // A null entry gives null rather than a skin.
        return info == null ? null : new PlayerSkin(info.method_2968(), info.method_2977());
    }

    /** Looks up the profile's skin without signature checks, falling back to the default skin for
     *  the profile's id if the account has no custom texture. */
    public static Supplier<PlayerSkin> lookupInsecure(class_310 minecraft, GameProfile profile) {
        // Resolved now; the returned supplier only hands back the finished result.
        MinecraftProfileTexture tex = minecraft.method_1582().method_4654(profile).get(MinecraftProfileTexture.Type.SKIN);
        if (tex == null) {
            // The default texture and model both come from the profile id.
            PlayerSkin fallback = new PlayerSkin(class_1068.method_4648(profile.getId()), class_1068.method_4647(profile.getId()));
            return () -> fallback;
        }
        // Any model metadata other than "slim", including none, is treated as "default".
        String model = "slim".equals(tex.getMetadata("model")) ? "slim" : "default";
        PlayerSkin resolved = new PlayerSkin(minecraft.method_1582().method_4656(tex, MinecraftProfileTexture.Type.SKIN), model);
        return () -> resolved;
    }
}

// Stand-in for the game's Language: en_us.json files on the class path, merged.
package net.minecraft.locale;

import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import net.minecraft.network.chat.Component;

public final class Language {
    private static Language instance;
    private final Map<String, String> strings = new HashMap<>();

    private Language() {
        try {
            ClassLoader loader = Language.class.getClassLoader();
            for (String ns : new String[] {"minecraft", "zenlero"}) {
                for (URL url : Collections.list(loader.getResources("assets/" + ns + "/lang/en_us.json"))) {
                    try (InputStreamReader in = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
                        for (Map.Entry<String, JsonElement> e : JsonParser.parseReader(in).getAsJsonObject().entrySet()) {
                            strings.put(e.getKey(), e.getValue().getAsString());
                        }
                    }
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("can't read the language files", e);
        }
    }

    public static Language getInstance() {
        // The instance is built on first use from the class path, whereas the game holds one set
        // at startup through Language.inject.
        if (instance == null) instance = new Language();
        return instance;
    }


    /** The translation of key with its %s arguments, or the key itself when none is known. */
    public String format(String key, Object... args) {
        // String.format reads every conversion here, while the game's translations use only %s,
        // %1$s and %%. A pattern that fails to format comes back unfilled.
        String pattern = strings.getOrDefault(key, key);
        Object[] plain = new Object[args.length];
        for (int i = 0; i < args.length; i++) plain[i] = args[i] instanceof Component c ? c.getString() : args[i];
        try {
            return String.format(pattern, plain);
        } catch (RuntimeException e) {
            return pattern;
        }
    }
}

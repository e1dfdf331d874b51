/*
 * Stand-in for Minecraft's MutableComponent: text, its siblings and its formatting.
 */
package net.minecraft.network.chat;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.ChatFormatting;

public final class MutableComponent implements Component {
    private static final Map<String, JsonObject> LANGUAGES = new ConcurrentHashMap<>();
    private final String text;
    private final String key;
    private final Object[] args;
    private final List<Component> siblings = new ArrayList<>();
    private final List<ChatFormatting> formats = new ArrayList<>();

    MutableComponent(String text, String key, Object[] args) {
        this.text = text;
        this.key = key;
        this.args = args;
    }

    public MutableComponent append(Component sibling) {
        siblings.add(sibling);
        return this;
    }

    public MutableComponent append(String sibling) {
        return append(Component.literal(sibling));
    }

    public MutableComponent withStyle(ChatFormatting... styles) {
        // Formats pile up in a list, duplicates and all; Minecraft folds them into one Style,
        // where a later colour replaces an earlier one.
        formats.addAll(List.of(styles));
        return this;
    }

    public List<ChatFormatting> formats() { return formats; }

    public String getKey() { return key; }

    @Override public String getString() {
        StringBuilder out = new StringBuilder(text != null ? text : translate());
        for (Component sibling : siblings) out.append(sibling.getString());
        return out.toString();
    }

    private String translate() {
        String pattern = key;
        for (String namespace : key.split("\\.")) {
            JsonElement found = language(namespace).get(key);
            if (found != null) { pattern = found.getAsString(); break; }
        }
        Object[] shown = new Object[args.length];
        for (int i = 0; i < args.length; i++) shown[i] = args[i] instanceof Component c ? c.getString() : args[i];
        try {
            // Java's String.format accepts any specifier here, whereas Minecraft's translations
            // accept only %s and its numbered %1$s form.
            return String.format(pattern, shown);
        } catch (java.util.IllegalFormatException badPattern) {
            return pattern;
        }
    }

    private static JsonObject language(String namespace) {
        return LANGUAGES.computeIfAbsent(namespace, ns -> {
            try (InputStream in = MutableComponent.class.getClassLoader()
                    .getResourceAsStream("assets/" + ns + "/lang/en_us.json")) {
                return in == null ? new JsonObject()
                        : JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
            } catch (java.io.IOException failure) {
                return new JsonObject();
            }
        });
    }

    @Override public String toString() { return getString(); }
}

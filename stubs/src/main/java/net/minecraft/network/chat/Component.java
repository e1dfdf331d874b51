/*
 * Stand-in for Minecraft's text components: literal or translated text with arguments and
 * siblings. getString resolves translation keys from the class path's assets/<namespace>/lang/
 * en_us.json, trying each segment of the key as the namespace, and keeps the key when none has it.
 */
package net.minecraft.network.chat;

public interface Component {
    String getString();

    static MutableComponent literal(String text) {
        return new MutableComponent(text, null, new Object[0]);
    }

    static MutableComponent translatable(String key, Object... args) {
        return new MutableComponent(null, key, args);
    }

    static MutableComponent empty() {
        return literal("");
    }
}

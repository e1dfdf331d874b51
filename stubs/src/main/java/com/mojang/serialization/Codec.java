/*
 * Stand-in for DataFixerUpper's Codec: a small two-way codec over gson's JSON tree, with the
 * primitives, lists and fields that the mod and the stand-in game use.
 */
package com.mojang.serialization;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

public interface Codec<A> {
    /**
     * Encoding goes straight to a gson tree and failures throw; DataFixerUpper's Codec works
     * through DynamicOps and returns DataResult.
     */
    JsonElement encode(A value);

    A decode(JsonElement json);

    static <A> Codec<A> of(Function<A, JsonElement> encoder, Function<JsonElement, A> decoder) {
        return new Codec<>() {
            @Override public JsonElement encode(A value) { return encoder.apply(value); }
            @Override public A decode(JsonElement json) { return decoder.apply(json); }
        };
    }

    Codec<Boolean> BOOL = of(JsonPrimitive::new, JsonElement::getAsBoolean);
    Codec<Integer> INT = of(JsonPrimitive::new, JsonElement::getAsInt);
    Codec<Float> FLOAT = of(JsonPrimitive::new, JsonElement::getAsFloat);
    Codec<String> STRING = of(JsonPrimitive::new, JsonElement::getAsString);

    default <B> Codec<B> xmap(Function<A, B> to, Function<B, A> from) {
        return of(value -> encode(from.apply(value)), json -> to.apply(decode(json)));
    }

    default Codec<List<A>> listOf() {
        return listOf(0, Integer.MAX_VALUE);
    }

    /** A list whose size must lie within min..max, on the way out and on the way in. */
    default Codec<List<A>> listOf(int min, int max) {
        return of(list -> {
            check(list.size(), min, max);
            JsonArray array = new JsonArray();
            for (A value : list) array.add(encode(value));
            return array;
        }, json -> {
            JsonArray array = json.getAsJsonArray();
            check(array.size(), min, max);
            List<A> list = new ArrayList<>();
            for (JsonElement element : array) list.add(decode(element));
            return List.copyOf(list);
        });
    }

    private static void check(int size, int min, int max) {
        // A size outside min..max throws here on encode and decode alike; DataFixerUpper reports
        // it as an error result.
        if (size < min || size > max)
            throw new IllegalArgumentException("List size " + size + " is outside " + min + ".." + max);
    }

    default MapCodec<A> fieldOf(String name) {
        return new MapCodec<>(name, this, null);
    }

    default MapCodec<A> optionalFieldOf(String name, A fallback) {
        return new MapCodec<>(name, this, fallback);
    }
}

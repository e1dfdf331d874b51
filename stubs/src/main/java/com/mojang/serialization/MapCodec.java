/*
 * Stand-in for DataFixerUpper's MapCodec: one named field of a JSON object, optional when it has
 * a fallback.
 */
package com.mojang.serialization;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.function.Function;

import com.mojang.serialization.codecs.RecordCodecBuilder;

public final class MapCodec<A> {
    private final String name;
    private final Codec<A> codec;
    private final A fallback;

    MapCodec(String name, Codec<A> codec, A fallback) {
        this.name = name;
        this.codec = codec;
        this.fallback = fallback;
    }

    public void write(JsonObject object, A value) {
        object.add(name, codec.encode(value));
    }

    public A read(JsonObject object) {
        JsonElement element = object.get(name);
        if (element == null) {
            // A missing field with no fallback throws here; DataFixerUpper reports an error result
            // instead.
            if (fallback == null) throw new IllegalArgumentException("Missing field " + name);
            return fallback;
        }
        return codec.decode(element);
    }

    public <O> RecordCodecBuilder<O, A> forGetter(Function<O, A> getter) {
        return new RecordCodecBuilder<>(this, getter);
    }
}

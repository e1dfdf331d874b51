/*
 * Stand-in for DataFixerUpper's RecordCodecBuilder: builds an object codec from named fields and
 * the record's constructor.
 */
package com.mojang.serialization.codecs;

import com.google.gson.JsonObject;
import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;

import java.util.function.Function;

public final class RecordCodecBuilder<O, F> {
    private final MapCodec<F> field;
    private final Function<O, F> getter;

    public RecordCodecBuilder(MapCodec<F> field, Function<O, F> getter) {
        this.field = field;
        this.getter = getter;
    }

    void write(JsonObject object, O value) { field.write(object, getter.apply(value)); }

    F read(JsonObject object) { return field.read(object); }

    public static <O> Codec<O> create(Function<Instance<O>, Built<O>> builder) {
        Built<O> built = builder.apply(new Instance<>());
        return Codec.of(value -> {
            JsonObject object = new JsonObject();
            for (RecordCodecBuilder<O, ?> field : built.fields) field.write(object, value);
            return object;
        }, json -> built.constructor.apply(json.getAsJsonObject()));
    }

    public interface Function3<A, B, C, R> { R apply(A a, B b, C c); }

    public record Built<O>(RecordCodecBuilder<O, ?>[] fields, Function<JsonObject, O> constructor) {}

    public static final class Instance<O> {
        /**
         * Only three-field groups exist here; DataFixerUpper's group takes from one to sixteen
         * fields.
         */
        public <A, B, C> Group3<O, A, B, C> group(RecordCodecBuilder<O, A> a, RecordCodecBuilder<O, B> b,
                                                  RecordCodecBuilder<O, C> c) {
            return new Group3<>(a, b, c);
        }
    }

    public record Group3<O, A, B, C>(RecordCodecBuilder<O, A> a, RecordCodecBuilder<O, B> b,
                                     RecordCodecBuilder<O, C> c) {
        @SuppressWarnings("unchecked")
        public Built<O> apply(Instance<O> instance, Function3<A, B, C, O> constructor) {
            return new Built<>(new RecordCodecBuilder[] {a, b, c},
                    json -> constructor.apply(a.read(json), b.read(json), c.read(json)));
        }
    }
}

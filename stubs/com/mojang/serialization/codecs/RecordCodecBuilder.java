// Stand-in for DataFixerUpper's RecordCodecBuilder: a codec for a record of three named fields, as a map.
package com.mojang.serialization.codecs;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Function;

public record RecordCodecBuilder<O, F>(MapCodec<F> field, Function<O, F> getter) {
    public static <O> Codec<O> create(Function<Instance<O>, Codec<O>> builder) {
        return builder.apply(new Instance<>());
    }

    private Object encodeField(O value, Map<String, Object> data) {
        return data.put(field.name(), field.codec().encode(getter.apply(value)));
    }

    private F decodeField(Object data) {
        // A missing key gives the field codec null here; DataFixerUpper returns an error result
        // instead.
        return field.codec().decode(((Map<?, ?>) data).get(field.name()));
    }

    public interface Function3<A, B, C, R> {
        R apply(A first, B second, C third);
    }

    public static final class Instance<O> {
        /**
         * Only three-field groups exist here, unlike DataFixerUpper, whose group takes one to
         * sixteen fields.
         */
        public <A, B, C> Group3<O, A, B, C> group(RecordCodecBuilder<O, A> first, RecordCodecBuilder<O, B> second,
                                                  RecordCodecBuilder<O, C> third) {
            return new Group3<>(first, second, third);
        }
    }

    public record Group3<O, A, B, C>(RecordCodecBuilder<O, A> first, RecordCodecBuilder<O, B> second,
                                     RecordCodecBuilder<O, C> third) {
        public Codec<O> apply(Instance<O> instance, Function3<A, B, C, O> constructor) {
            return Codec.of(value -> {
                Map<String, Object> data = new LinkedHashMap<>();
                first.encodeField(value, data);
                second.encodeField(value, data);
                third.encodeField(value, data);
                return data;
            }, data -> constructor.apply(first.decodeField(data), second.decodeField(data), third.decodeField(data)));
        }
    }
}

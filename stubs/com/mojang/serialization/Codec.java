// Stand-in for DataFixerUpper's Codec: encodes values to plain Java data (numbers, strings, maps) and back.
package com.mojang.serialization;

import java.util.function.Function;

public interface Codec<T> {
    Codec<Integer> INT = of(value -> value, data -> ((Number) data).intValue());

    Object encode(T value);

    T decode(Object data);

    static <T> Codec<T> of(Function<T, Object> encoder, Function<Object, T> decoder) {
        return new Codec<>() {
            @Override
            public Object encode(T value) {
                return encoder.apply(value);
            }

            @Override
            public T decode(Object data) {
                return decoder.apply(data);
            }
        };
    }

    default MapCodec<T> fieldOf(String name) {
        return new MapCodec<>(name, this);
    }
}

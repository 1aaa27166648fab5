// Stand-in for DataFixerUpper's MapCodec: decodes a value from the fields of a map.
package com.mojang.serialization;

import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.Map;
import java.util.function.Function;

@FunctionalInterface
public interface MapCodec<A> {
    A decode(Map<String, ?> input);

    default <O> RecordCodecBuilder<O, A> forGetter(Function<O, A> getter) {
        return RecordCodecBuilder.of(getter, this);
    }
}

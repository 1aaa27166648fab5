// Stand-in for DataFixerUpper's Codec: decodes a value from plain data (strings, numbers, maps).
package com.mojang.serialization;

import java.util.Map;

@FunctionalInterface
public interface Codec<A> {
    A decode(Object input);

    /**
     * Decodes the named field of a map with this codec.
     */
    default MapCodec<A> fieldOf(String name) {
        return (Map<String, ?> input) -> {
            if (!input.containsKey(name)) {
                // Throws on a missing key here; DataFixerUpper returns an error result instead.
                throw new IllegalArgumentException("No key " + name + " in " + input);
            }
            return decode(input.get(name));
        };
    }
}

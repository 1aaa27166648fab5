/*
 * Test helper that invokes a mixin's private handler or bridge by reflection, with self as the
 * receiver (null for static ones), and rethrows the handler's own exception unwrapped.
 */
package com.github.elvitec.rollypat.neoforge.mixin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Arrays;

/**
 * Calls a mixin's private handler or bridge as its merged target would.
 */
public final class MixinMethods {
    private MixinMethods() {}

    @SuppressWarnings("unchecked")
    public static <T> T call(Class<?> mixin, String name, Object self, Object... args) throws Throwable {
        // The first declared method with that name is taken, so overloads are not told apart; an
        // unknown name throws NoSuchElementException.
        Method method = Arrays.stream(mixin.getDeclaredMethods()).filter(m -> m.getName().equals(name)).findFirst().orElseThrow();
        method.setAccessible(true);
        try {
            return (T) method.invoke(self, args);
        } catch (InvocationTargetException exception) {
            // Unwrapping lets tests assert on the exact exception the handler threw.
            throw exception.getCause();
        }
    }
}

// Stand-in for KubeJS's Cast: an unchecked cast.
package dev.latvian.mods.kubejs.util;

public final class Cast {
    private Cast() {}

    @SuppressWarnings("unchecked")
    public static <T> T to(Object value) {
        return (T) value;
    }
}

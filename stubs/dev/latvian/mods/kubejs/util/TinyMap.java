// Stand-in for KubeJS's TinyMap: a small map kept as an array of entries.
package dev.latvian.mods.kubejs.util;

import java.util.Collection;

public final class TinyMap<K, V> {
    private final Entry<K, V>[] entries;

    @SuppressWarnings("unchecked")
    public TinyMap(Collection<Entry<K, V>> entries) {
        this.entries = entries.toArray(new Entry[0]);
    }

    public Entry<K, V>[] entries() {
        return entries;
    }

    public boolean isEmpty() {
        return entries.length == 0;
    }

    public record Entry<K, V>(K key, V value) {
    }
}

// Stand-in for KubeJS's EventHandler: an event that scripts listen to.
package dev.latvian.mods.kubejs.event;

import java.util.ArrayList;
import java.util.List;

public class EventHandler {
    private final List<Object> listeners = new ArrayList<>();

    public void listen(Object listener) {
        listeners.add(listener);
    }

    public boolean hasListeners() {
        return !listeners.isEmpty();
    }
}

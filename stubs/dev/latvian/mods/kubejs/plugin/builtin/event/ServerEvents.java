// Stand-in for KubeJS's ServerEvents: the server scripts' events.
package dev.latvian.mods.kubejs.plugin.builtin.event;

import dev.latvian.mods.kubejs.event.EventHandler;

public final class ServerEvents {
    public static final EventHandler RECIPES = new EventHandler();

    private ServerEvents() {}
}

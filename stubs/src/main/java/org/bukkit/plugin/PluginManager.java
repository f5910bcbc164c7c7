// Stand-in for the Paper server API, not the real one: hands events to listeners and turns plugins off.
package org.bukkit.plugin;

import org.bukkit.event.Event;
import org.bukkit.event.Listener;

public interface PluginManager {
    void registerEvents(Listener listener, Plugin plugin);

    /**
     * Runs every handler whose parameter type the event is an instance of, in priority order.
     */
    void callEvent(Event event);

    void disablePlugin(Plugin plugin);
}

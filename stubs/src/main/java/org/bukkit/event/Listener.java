// Stand-in for the Paper server API, not the real one: a class whose @EventHandler methods take events.
package org.bukkit.event;

public interface Listener {
}

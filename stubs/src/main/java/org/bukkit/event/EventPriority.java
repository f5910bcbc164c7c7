// Stand-in for the Paper server API, not the real one: the order in which handlers run, first to last.
package org.bukkit.event;

public enum EventPriority {
    NORMAL,
    MONITOR
}

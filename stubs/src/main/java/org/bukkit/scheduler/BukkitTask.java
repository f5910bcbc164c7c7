// Stand-in for the Paper server API, not the real one: a scheduled task.
package org.bukkit.scheduler;

public interface BukkitTask {
    /**
     * A run that has started finishes; no later run starts.
     */
    void cancel();
}

// Stand-in for the Paper server API, not the real one: the running server as the plugin sees it.
package org.bukkit;

import java.util.Collection;
import java.util.UUID;

import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;

public interface Server {
    Collection<? extends Player> getOnlinePlayers();

    PluginManager getPluginManager();

    BukkitScheduler getScheduler();

    /**
     * Finds an online player by name, ignoring case.
     */
    Player getPlayerExact(String name);

    /**
     * Finds an online player by UUID, else null.
     */
    Player getPlayer(UUID uuid);

    /**
     * Always answers: a name that never played gets a player that has not played before.
     */
    OfflinePlayer getOfflinePlayer(String name);

    /**
     * Answers only for a name that has played on this server, else null.
     */
    OfflinePlayer getOfflinePlayerIfCached(String name);
}

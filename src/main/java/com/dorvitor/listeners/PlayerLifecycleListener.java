package com.dorvitor.listeners;

import com.dorvitor.service.StatsService;
import com.dorvitor.stats.PlayerStatistics;

import java.util.UUID;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.java.JavaPlugin;

public final class PlayerLifecycleListener implements Listener {
    private final JavaPlugin plugin;
    private final StatsService statsService;

    public PlayerLifecycleListener(JavaPlugin plugin, StatsService statsService) {
        this.plugin = plugin;
        this.statsService = statsService;
    }

    @EventHandler
    public synchronized void onJoin(PlayerJoinEvent event) {
        Player player = event.getPlayer();
        // The entry must exist before startSession, which does nothing for an unknown UUID. On a
        // first join, the stored totals are loaded here on the main thread. Being synchronized, a
        // join never lands inside a quit's save-and-evict task.
        PlayerStatistics statistics = statsService.track(player.getUniqueId(), player.getName());
        statistics.incrementJoins();
        statsService.startSession(player.getUniqueId());
    }

    @EventHandler
    public void onQuit(PlayerQuitEvent event) {
        Player player = event.getPlayer();
        UUID uuid = player.getUniqueId();
        // The session is closed on the main thread. Saving and evicting then happen off it, with
        // the save first so the entry is still present to flush. The task holds the lock onJoin
        // takes, so a rejoin either comes first and keeps the entry and the new session, or waits
        // and then loads the saved totals.
        statsService.endSession(uuid);
        plugin.getServer().getScheduler().runTaskAsynchronously(plugin, () -> {
            synchronized (this) {
                if (plugin.getServer().getPlayer(uuid) != null) {
                    return;
                }
                statsService.flushPlayer(uuid);
                statsService.evict(uuid);
            }
        });
    }
}

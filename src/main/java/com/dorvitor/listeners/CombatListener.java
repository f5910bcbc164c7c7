package com.dorvitor.listeners;

import com.dorvitor.service.StatsService;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.event.entity.PlayerDeathEvent;

public final class CombatListener implements Listener {
    private final StatsService statsService;

    public CombatListener(StatsService statsService) {
        this.statsService = statsService;
    }

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onPlayerDeath(PlayerDeathEvent event) {
        Player player = event.getEntity();
        statsService.acquire(player.getUniqueId(), player.getName()).incrementDeaths();
    }

    /**
     * A player's death is an entity death too, so a player killed by a player counts as a PLAYER
     * kill for the killer. A death that no player caused counts no kill.
     */
    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onEntityDeath(EntityDeathEvent event) {
        Player killer = event.getEntity().getKiller();
        if (killer == null) {
            return;
        }
        statsService.acquire(killer.getUniqueId(), killer.getName())
            .recordEntityKill(event.getEntity().getType());
    }
}

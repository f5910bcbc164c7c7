package com.dorvitor.listeners;

import com.dorvitor.service.StatsService;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPlaceEvent;

public final class BlockListener implements Listener {
    private final StatsService statsService;

    public BlockListener(StatsService statsService) {
        this.statsService = statsService;
    }

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onBreak(BlockBreakEvent event) {
        Player player = event.getPlayer();
        statsService.acquire(player.getUniqueId(), player.getName())
            .incrementBlocksBroken(event.getBlock().getType());
    }

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onPlace(BlockPlaceEvent event) {
        Player player = event.getPlayer();
        statsService.acquire(player.getUniqueId(), player.getName())
            .incrementBlocksPlaced(event.getBlockPlaced().getType());
    }
}

package com.dorvitor.listeners;

import com.dorvitor.service.StatsService;
import com.dorvitor.stats.MovementMode;

import com.destroystokyo.paper.event.player.PlayerJumpEvent;

import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerMoveEvent;

public final class MovementListener implements Listener {
    private final StatsService statsService;

    public MovementListener(StatsService statsService) {
        this.statsService = statsService;
    }

    /**
     * Counts the horizontal distance of a move, so falling and climbing add nothing. A move from
     * one world to another is not counted. Sneaking wins over sprinting when both are set.
     */
    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onMove(PlayerMoveEvent event) {
        Location from = event.getFrom();
        Location to = event.getTo();
        if (from.getWorld() != to.getWorld()) {
            return;
        }

        Player player = event.getPlayer();
        MovementMode mode = MovementMode.WALK;
        if (player.isSneaking()) {
            mode = MovementMode.SNEAK;
        } else if (player.isSprinting()) {
            mode = MovementMode.SPRINT;
        }
        double distance = Math.hypot(to.getX() - from.getX(), to.getZ() - from.getZ());
        statsService.acquire(player.getUniqueId(), player.getName()).addDistance(distance, mode);
    }

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onJump(PlayerJumpEvent event) {
        Player player = event.getPlayer();
        statsService.acquire(player.getUniqueId(), player.getName()).incrementJump();
    }
}

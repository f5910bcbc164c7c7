/*
 * Counts crafted items per player. On each successful craft by a player it works out the result
 * material and an amount, then records them on the player's live statistics from StatsService.
 */
package com.dorvitor.listeners;

import com.dorvitor.service.StatsService;

import org.bukkit.Material;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.CraftItemEvent;
import org.bukkit.inventory.CraftingInventory;
import org.bukkit.inventory.ItemStack;

public final class CraftingListener implements Listener {
    private final StatsService statsService;

    public CraftingListener(StatsService statsService) {
        this.statsService = statsService;
    }

    /**
     * MONITOR priority with ignoreCancelled means only crafts that no other handler cancelled are
     * counted.
     */
    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onCraft(CraftItemEvent event) {
        if (!(event.getWhoClicked() instanceof Player player)) {
            return;
        }

        ItemStack current = event.getCurrentItem();
        // When the result slot is empty, the recipe's result is used so the material can still be
        // found; with neither, nothing is recorded.
        if ((current == null || current.getType() == Material.AIR) && event.getRecipe() != null) {
            current = event.getRecipe().getResult();
        }
        if (current == null || current.getType() == Material.AIR) {
            return;
        }

        int amount = resolveCraftAmount(event, current);
        if (amount <= 0) {
            return;
        }

        statsService.acquire(player.getUniqueId(), player.getName())
            .recordCraft(current.getType(), amount);
    }

    /**
     * A normal click yields the result stack's amount, at least 1. A shift-click multiplies it by
     * the smallest ingredient stack: a result of 4 with ingredient stacks of 3 and 5 gives 4 × 3 =
     * 12.
     */
    private int resolveCraftAmount(CraftItemEvent event, ItemStack result) {
        int baseAmount = Math.max(1, result.getAmount());
        if (!event.isShiftClick()) {
            return baseAmount;
        }
        int multiplier = estimateMaxCrafts(event.getInventory());
        return baseAmount * Math.max(1, multiplier);
    }

    private int estimateMaxCrafts(CraftingInventory inventory) {
        ItemStack[] matrix = inventory.getMatrix();
        int max = Integer.MAX_VALUE;
        for (ItemStack stack : matrix) {
            if (stack == null || stack.getType() == Material.AIR) {
                continue;
            }
            max = Math.min(max, stack.getAmount());
        }
        // An all-empty matrix leaves max untouched, so 1 is returned rather than
        // Integer.MAX_VALUE.
        if (max == Integer.MAX_VALUE) {
            return 1;
        }
        return Math.max(1, max);
    }
}

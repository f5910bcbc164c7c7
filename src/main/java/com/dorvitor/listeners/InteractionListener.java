/*
 * Counts player clicks as interaction keys. Each interact event records one key for the item
 * involved and, for the main hand or a click with no hand, one for the clicked block, on the
 * player's live statistics.
 */
package com.dorvitor.listeners;

import com.dorvitor.service.StatsService;
import com.dorvitor.stats.PlayerStatistics;

import java.util.EnumMap;
import java.util.Locale;
import java.util.Map;

import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.inventory.ItemStack;

public final class InteractionListener implements Listener {
    /**
     * Caches the lower-cased key string for each material, filled lazily so each string is built
     * once and then reused.
     */
    private static final Map<Material, String> ITEM_KEYS = new EnumMap<>(Material.class);
    private static final Map<Material, String> BLOCK_KEYS = new EnumMap<>(Material.class);
    private final StatsService statsService;

    public InteractionListener(StatsService statsService) {
        this.statsService = statsService;
    }

    /**
     * Runs at MONITOR and skips cancelled events, so only interactions left standing by other
     * handlers are counted. acquire may load the player's stored totals if no live entry exists
     * yet.
     */
    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onInteract(PlayerInteractEvent event) {
        Player player = event.getPlayer();
        PlayerStatistics stats = statsService.acquire(player.getUniqueId(), player.getName());

        // One event can count twice: once under the held item's key and once under the clicked
        // block's key. A click on a block fires once for each hand, so the block counts for the
        // main hand alone.
        ItemStack item = resolveItem(event);
        if (item != null && item.getType() != Material.AIR) {
            stats.trackInteraction(itemKey(item.getType()));
        }

        Block clicked = event.getClickedBlock();
        if (clicked != null && event.getHand() != EquipmentSlot.OFF_HAND) {
            stats.trackInteraction(blockKey(clicked.getType()));
        }
    }

    /**
     * Prefers the event's own item. When that is null, it falls back to what the player holds in
     * the off hand for off-hand events, and in the main hand otherwise, including when the event
     * has no hand.
     */
    private ItemStack resolveItem(PlayerInteractEvent event) {
        ItemStack item = event.getItem();
        if (item != null) {
            return item;
        }
        EquipmentSlot hand = event.getHand();
        if (hand == EquipmentSlot.OFF_HAND) {
            return event.getPlayer().getInventory().getItemInOffHand();
        }
        return event.getPlayer().getInventory().getItemInMainHand();
    }

    private String itemKey(Material material) {
        // Locale.ENGLISH keeps lower-casing independent of the server's default locale; OAK_LOG,
        // for example, gives "item:oak_log".
        return ITEM_KEYS.computeIfAbsent(material, mat -> ("item:" + mat.name()).toLowerCase(Locale.ENGLISH));
    }

    private String blockKey(Material material) {
        return BLOCK_KEYS.computeIfAbsent(material, mat -> ("block:" + mat.name()).toLowerCase(Locale.ENGLISH));
    }
}

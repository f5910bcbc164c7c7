package com.dorvitor.stats;

import java.util.Map;
import java.util.UUID;

import org.bukkit.Material;
import org.bukkit.entity.EntityType;

/**
 * Point-in-time copy of a player's statistics.
 */
public record PlayerStatisticsSnapshot(
        UUID uuid,
        String lastKnownName,
        double walkDistance,
        double sprintDistance,
        double sneakDistance,
        long jumpCount,
        long blocksBroken,
        long blocksPlaced,
        long playTimeMillis,
        long deathCount,
        long joinCount,
        Map<Material, Long> blocksBrokenByMaterial,
        Map<Material, Long> blocksPlacedByMaterial,
        Map<String, Long> interactionsByKey,
        Map<EntityType, Long> entityKillsByType,
        Map<Material, Long> itemsCraftedByMaterial,
        Map<Material, Long> itemsDroppedByMaterial,
        Map<Material, Long> itemsPickedUpByMaterial) {
}

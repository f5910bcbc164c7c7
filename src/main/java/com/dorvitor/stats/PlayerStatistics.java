/*
 * Accumulates one player's movement, block, item, kill, death, join and playtime counters, and
 * hands out copies of them. Mutators bump totals and set a dirty flag when something actually
 * changed. snapshotIfDirty copies the state and clears that flag, so a caller can skip players
 * with nothing new. Play time is counted from an open session start that startSession sets,
 * captureSessionPlaytime moves forward and endSession closes. The top* queries return
 * count-sorted, size-limited views.
 */
package com.dorvitor.stats;

import java.util.Comparator;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

import org.bukkit.Material;
import org.bukkit.entity.EntityType;

/**
 * Holds mutable statistics for a single player. All mutating methods are synchronized.
 */
public class PlayerStatistics {

    /**
     * Identity of the player; the only field with no setter.
     */
    private final UUID uuid;
    private String lastKnownName;

    private double walkDistance;
    private double sprintDistance;
    private double sneakDistance;
    private long jumpCount;
    private long blocksBroken;
    private long blocksPlaced;
    private long playTimeMillis;
    private long deathCount;
    private long joinCount;
    /**
     * -1 is the sentinel for "no open session"; every session method and snapshotInternal checks
     * it before using the start time.
     */
    private long sessionStartMillis = -1L;

    /**
     * Enum-keyed maps are EnumMaps, which iterate in declaration order; the string-keyed map is a
     * LinkedHashMap, which iterates in insertion order. The top* queries sort stably, so ties come
     * out in that order.
     */
    private final Map<Material, Long> blocksBrokenByMaterial;
    private final Map<Material, Long> blocksPlacedByMaterial;
    private final Map<String, Long> interactionsByKey;
    private final Map<EntityType, Long> entityKillsByType;
    private final Map<Material, Long> itemsCraftedByMaterial;
    private final Map<Material, Long> itemsDroppedByMaterial;
    private final Map<Material, Long> itemsPickedUpByMaterial;

    /**
     * Set by changes and cleared only by snapshotIfDirty; snapshot() leaves it alone.
     */
    private boolean dirty;

    /**
     * Fresh player: zero counters, empty maps, no open session and not dirty.
     */
    public PlayerStatistics(UUID uuid, String playerName) {
        this(uuid, playerName, 0d, 0d, 0d, 0,
                0, 0, 0, 0, 0,
                new EnumMap<>(Material.class),
                new EnumMap<>(Material.class),
                new LinkedHashMap<>(),
                new EnumMap<>(EntityType.class),
                new EnumMap<>(Material.class),
                new EnumMap<>(Material.class),
                new EnumMap<>(Material.class));
    }

    /**
     * Restores saved values. Each map is copied into a new map owned by this object, so later
     * changes to the caller's maps don't reach it. The new object starts with no open session and
     * is not dirty.
     */
    public PlayerStatistics(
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
        this.uuid = uuid;
        this.lastKnownName = lastKnownName;
        this.walkDistance = walkDistance;
        this.sprintDistance = sprintDistance;
        this.sneakDistance = sneakDistance;
        this.jumpCount = jumpCount;
        this.blocksBroken = blocksBroken;
        this.blocksPlaced = blocksPlaced;
        this.playTimeMillis = playTimeMillis;
        this.deathCount = deathCount;
        this.joinCount = joinCount;
        this.blocksBrokenByMaterial = new EnumMap<>(Material.class);
        this.blocksBrokenByMaterial.putAll(blocksBrokenByMaterial);
        this.blocksPlacedByMaterial = new EnumMap<>(Material.class);
        this.blocksPlacedByMaterial.putAll(blocksPlacedByMaterial);
        this.interactionsByKey = new LinkedHashMap<>();
        this.interactionsByKey.putAll(interactionsByKey);
        this.entityKillsByType = new EnumMap<>(EntityType.class);
        this.entityKillsByType.putAll(entityKillsByType);
        this.itemsCraftedByMaterial = new EnumMap<>(Material.class);
        this.itemsCraftedByMaterial.putAll(itemsCraftedByMaterial);
        this.itemsDroppedByMaterial = new EnumMap<>(Material.class);
        this.itemsDroppedByMaterial.putAll(itemsDroppedByMaterial);
        this.itemsPickedUpByMaterial = new EnumMap<>(Material.class);
        this.itemsPickedUpByMaterial.putAll(itemsPickedUpByMaterial);
    }

    public UUID uuid() {
        return uuid;
    }

    /**
     * Marks dirty only on a real rename; a null name throws from equals.
     */
    public synchronized void updateName(String name) {
        if (!name.equals(this.lastKnownName)) {
            this.lastKnownName = name;
            this.dirty = true;
        }
    }

    /**
     * Zero and negative distances are dropped without marking dirty. WALK and any mode without its
     * own case go to walkDistance.
     */
    public synchronized void addDistance(double distance, MovementMode mode) {
        if (distance <= 0) {
            return;
        }
        switch (mode) {
            case SPRINT -> sprintDistance += distance;
            case SNEAK -> sneakDistance += distance;
            default -> walkDistance += distance;
        }
        dirty = true;
    }

    public synchronized void incrementJump() {
        jumpCount++;
        dirty = true;
    }

    /**
     * Raises the overall total and the per-material count together.
     */
    public synchronized void incrementBlocksBroken(Material material) {
        blocksBroken++;
        blocksBrokenByMaterial.merge(material, 1L, Long::sum);
        dirty = true;
    }

    public synchronized void incrementBlocksPlaced(Material material) {
        blocksPlaced++;
        blocksPlacedByMaterial.merge(material, 1L, Long::sum);
        dirty = true;
    }

    /**
     * Keys are free-form strings; each call adds exactly 1 under the given key.
     */
    public synchronized void trackInteraction(String actionName) {
        interactionsByKey.merge(actionName, 1L, Long::sum);
        dirty = true;
    }

    public synchronized void incrementDeaths() {
        deathCount++;
        dirty = true;
    }

    public synchronized void incrementJoins() {
        joinCount++;
        dirty = true;
    }

    /**
     * A null type is ignored rather than stored.
     */
    public synchronized void recordEntityKill(EntityType entityType) {
        if (entityType == null) {
            return;
        }
        entityKillsByType.merge(entityType, 1L, Long::sum);
        dirty = true;
    }

    public synchronized void recordCraft(Material material, int amount) {
        recordItemEvent(itemsCraftedByMaterial, material, amount);
    }

    public synchronized void recordDrop(Material material, int amount) {
        recordItemEvent(itemsDroppedByMaterial, material, amount);
    }

    public synchronized void recordPickup(Material material, int amount) {
        recordItemEvent(itemsPickedUpByMaterial, material, amount);
    }

    /**
     * Holds no lock of its own; the public record* callers hold it. Null, AIR and non-positive
     * amounts are ignored. For example, crafting 4 and then 3 of one material stores 7.
     */
    private void recordItemEvent(Map<Material, Long> target, Material material, int amount) {
        if (material == null || material == Material.AIR || amount <= 0) {
            return;
        }
        target.merge(material, (long) amount, Long::sum);
        dirty = true;
    }

    /**
     * A second call while a session is open keeps the earlier start. It does not mark dirty
     * because no total changes until time is captured or the session ends.
     */
    public synchronized void startSession(long timestampMillis) {
        if (sessionStartMillis == -1L) {
            sessionStartMillis = timestampMillis;
        }
    }

    /**
     * A negative span is clamped to 0. For example, a start at 1000 and an end at 61000 add 60000
     * ms and close the session.
     */
    public synchronized void endSession(long timestampMillis) {
        if (sessionStartMillis == -1L) {
            return;
        }
        long delta = Math.max(0L, timestampMillis - sessionStartMillis);
        playTimeMillis += delta;
        sessionStartMillis = -1L;
        dirty = true;
    }

    /**
     * Adds elapsed playtime for an active session and keeps the session running from the given
     * timestamp.
     *
     * @param currentTimestampMillis Timestamp used as reference for the elapsed delta.
     */
    public synchronized void captureSessionPlaytime(long currentTimestampMillis) {
        // Moving the start forward means endSession never counts the same interval twice. For
        // example, a start at 1000 and a capture at 31000 add 30000 and move the start to 31000;
        // ending at 61000 then adds the remaining 30000.
        if (sessionStartMillis == -1L) {
            return;
        }
        long delta = currentTimestampMillis - sessionStartMillis;
        // A clock at or before the start leaves both the total and the start untouched.
        if (delta <= 0L) {
            return;
        }
        playTimeMillis += delta;
        sessionStartMillis = currentTimestampMillis;
        dirty = true;
    }

    /**
     * Returns null when nothing changed. Clearing the flag and copying happen under one lock, so
     * no update can fall between them.
     */
    public synchronized PlayerStatisticsSnapshot snapshotIfDirty() {
        if (!dirty) {
            return null;
        }
        dirty = false;
        return snapshotInternal();
    }

    /**
     * Always copies; leaves the dirty flag as it is.
     */
    public synchronized PlayerStatisticsSnapshot snapshot() {
        return snapshotInternal();
    }

    /**
     * An open session's elapsed wall-clock time is added only to the copy, never to
     * playTimeMillis. For example, a stored 5000 with a session started 2000 ms ago reports 7000.
     */
    private PlayerStatisticsSnapshot snapshotInternal() {
        long effectivePlayTime = playTimeMillis;
        if (sessionStartMillis != -1L) {
            long now = System.currentTimeMillis();
            if (now > sessionStartMillis) {
                effectivePlayTime += now - sessionStartMillis;
            }
        }
        // Every map is copied, so the snapshot does not change when this object is updated later.
        // The interaction copy comes from Collectors.toMap, which does not keep insertion order.
        return new PlayerStatisticsSnapshot(
                uuid,
                lastKnownName,
                walkDistance,
                sprintDistance,
                sneakDistance,
                jumpCount,
                blocksBroken,
                blocksPlaced,
                effectivePlayTime,
                deathCount,
                joinCount,
                new EnumMap<>(blocksBrokenByMaterial),
                new EnumMap<>(blocksPlacedByMaterial),
                interactionsByKey.entrySet().stream().collect(Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue)),
                new EnumMap<>(entityKillsByType),
                new EnumMap<>(itemsCraftedByMaterial),
                new EnumMap<>(itemsDroppedByMaterial),
                new EnumMap<>(itemsPickedUpByMaterial));
    }

    public synchronized Map<Material, Long> topBroken(int limit) {
        return topEntries(blocksBrokenByMaterial, limit);
    }

    public synchronized Map<Material, Long> topPlaced(int limit) {
        return topEntries(blocksPlacedByMaterial, limit);
    }

    /**
     * Same descending sort-and-limit as topEntries, for string keys; tied keys keep
     * first-insertion order.
     */
    public synchronized Map<String, Long> topInteractions(int limit) {
        return interactionsByKey.entrySet().stream()
            .sorted(Map.Entry.<String, Long>comparingByValue(Comparator.reverseOrder()))
                .limit(limit)
            .collect(Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue, (a, b) -> a, LinkedHashMap::new));
    }

    /**
     * Same descending sort-and-limit as topEntries, for entity types; ties keep enum declaration
     * order.
     */
    public synchronized Map<EntityType, Long> topEntityKills(int limit) {
        return entityKillsByType.entrySet().stream()
                .sorted(Map.Entry.<EntityType, Long>comparingByValue(Comparator.reverseOrder()))
                .limit(limit)
                .collect(Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue, (a, b) -> a, LinkedHashMap::new));
    }

    public synchronized Map<Material, Long> topCrafted(int limit) {
        return topEntries(itemsCraftedByMaterial, limit);
    }

    public synchronized Map<Material, Long> topDropped(int limit) {
        return topEntries(itemsDroppedByMaterial, limit);
    }

    public synchronized Map<Material, Long> topPickedUp(int limit) {
        return topEntries(itemsPickedUpByMaterial, limit);
    }

    /**
     * Sorts by count, highest first, keeps the first `limit` entries and collects them into a
     * LinkedHashMap so that order survives. For example, counts 3, 9 and 5 with limit 2 give 9
     * then 5. A limit of 0 gives an empty map, and a negative limit throws from Stream.limit.
     */
    private Map<Material, Long> topEntries(Map<Material, Long> source, int limit) {
        return source.entrySet().stream()
            .sorted(Map.Entry.<Material, Long>comparingByValue(Comparator.reverseOrder()))
                .limit(limit)
            .collect(Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue, (a, b) -> a, LinkedHashMap::new));
    }
}

/*
 * Keeps one live statistics entry per UUID in a concurrent map, created lazily from stored totals
 * on first use, and writes entries back through the repository. An entry must exist through track
 * or acquire before startSession or endSession, which do nothing without one. flushDirty saves
 * only changed entries, while flushPlayer saves one entry unconditionally; both see only entries
 * still in the map, so flushPlayer after evict saves nothing. Snapshot reads serve live data when
 * present and stored totals otherwise.
 */
package com.dorvitor.service;

import com.dorvitor.stats.PlayerStatistics;
import com.dorvitor.stats.PlayerStatisticsSnapshot;
import com.dorvitor.storage.StatsRepository;

import java.sql.SQLException;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

public final class StatsService {
    private final StatsRepository repository;
    private final Logger logger;
    /**
     * ConcurrentHashMap lets the main thread and asynchronous tasks read and change the map at the
     * same time.
     */
    private final Map<UUID, PlayerStatistics> onlineStats = new ConcurrentHashMap<>();

    public StatsService(StatsRepository repository, Logger logger) {
        this.repository = repository;
        this.logger = logger;
    }

    /**
     * computeIfAbsent runs the database load only when no entry exists, and at most once for a
     * given absent key. The name is then set in every case, because a loaded entry starts with the
     * stored last-known name.
     */
    public PlayerStatistics track(UUID uuid, String name) {
        PlayerStatistics statistics = onlineStats.computeIfAbsent(uuid, id -> loadFromDatabase(id, name));
        statistics.updateName(name);
        return statistics;
    }

    /**
     * A plain get serves the common case of an existing entry without computeIfAbsent; only a miss
     * goes through track and its load.
     */
    public PlayerStatistics acquire(UUID uuid, String name) {
        PlayerStatistics existing = onlineStats.get(uuid);
        if (existing != null) {
            existing.updateName(name);
            return existing;
        }
        return track(uuid, name);
    }

    public void evict(UUID uuid) {
        onlineStats.remove(uuid);
    }

    public void startSession(UUID uuid) {
        PlayerStatistics statistics = onlineStats.get(uuid);
        if (statistics != null) {
            statistics.startSession(System.currentTimeMillis());
        }
    }

    public void endSession(UUID uuid) {
        PlayerStatistics statistics = onlineStats.get(uuid);
        if (statistics != null) {
            statistics.endSession(System.currentTimeMillis());
        }
    }

    public Optional<PlayerStatistics> getOnline(UUID uuid) {
        return Optional.ofNullable(onlineStats.get(uuid));
    }

    /**
     * A SQL failure is logged and returns empty, the same result as a player with no stored
     * record.
     */
    public Optional<PlayerStatisticsSnapshot> snapshot(UUID uuid) {
        PlayerStatistics online = onlineStats.get(uuid);
        if (online != null) {
            return Optional.of(online.snapshot());
        }
        try {
            return repository.loadTotals(uuid);
        } catch (SQLException exception) {
            logger.log(Level.SEVERE, "Failed to load stats for " + uuid, exception);
            return Optional.empty();
        }
    }

    /**
     * Every entry is stamped with the same timestamp. Playtime is captured before the dirty check
     * so it can be part of the snapshot taken. A failed save is logged and the loop moves on to
     * the next player.
     */
    public void flushDirty() {
        long now = System.currentTimeMillis();
        for (PlayerStatistics statistics : onlineStats.values()) {
            statistics.captureSessionPlaytime(now);
            PlayerStatisticsSnapshot snapshot = statistics.snapshotIfDirty();
            if (snapshot == null) {
                continue;
            }
            try {
                repository.save(snapshot);
            } catch (SQLException exception) {
                logger.log(Level.SEVERE, "Failed to persist stats for " + snapshot.uuid(), exception);
            }
        }
    }

    /**
     * Unlike flushDirty, this saves a full snapshot whether or not the entry is dirty, after
     * capturing playtime and ending the session at the same instant.
     */
    public void flushPlayer(UUID uuid) {
        PlayerStatistics statistics = onlineStats.get(uuid);
        if (statistics == null) {
            return;
        }
        long now = System.currentTimeMillis();
        statistics.captureSessionPlaytime(now);
        statistics.endSession(now);
        PlayerStatisticsSnapshot snapshot = statistics.snapshot();
        try {
            repository.save(snapshot);
        } catch (SQLException exception) {
            logger.log(Level.SEVERE, "Failed to persist stats for " + uuid, exception);
        }
    }

    /**
     * Builds a live entry from stored totals. The entry copies each map into a new EnumMap or
     * LinkedHashMap of its own. A missing record, or a SQL failure, gives a fresh entry
     * that starts from zero.
     */
    private PlayerStatistics loadFromDatabase(UUID uuid, String name) {
        try {
            Optional<PlayerStatisticsSnapshot> snapshot = repository.loadTotals(uuid);
            if (snapshot.isEmpty()) {
                return new PlayerStatistics(uuid, name);
            }
            PlayerStatisticsSnapshot data = snapshot.get();
            // The stored UUID and last-known name are used here rather than the arguments; track
            // replaces the name afterwards.
            return new PlayerStatistics(
                data.uuid(),
                data.lastKnownName(),
                data.walkDistance(),
                data.sprintDistance(),
                data.sneakDistance(),
                data.jumpCount(),
                data.blocksBroken(),
                data.blocksPlaced(),
                data.playTimeMillis(),
                data.deathCount(),
                data.joinCount(),
                data.blocksBrokenByMaterial(),
                data.blocksPlacedByMaterial(),
                data.interactionsByKey(),
                data.entityKillsByType(),
                data.itemsCraftedByMaterial(),
                data.itemsDroppedByMaterial(),
                data.itemsPickedUpByMaterial()
            );
        } catch (SQLException exception) {
            logger.log(Level.SEVERE, "Failed to load stats for " + uuid + ", creating fresh entry", exception);
            return new PlayerStatistics(uuid, name);
        }
    }
}

package com.dorvitor.storage;

import com.dorvitor.stats.PlayerStatistics;
import com.dorvitor.stats.PlayerStatisticsSnapshot;

import java.nio.file.Path;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.Map;
import java.util.UUID;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import org.bukkit.Material;
import org.bukkit.entity.EntityType;

import static org.junit.jupiter.api.Assertions.assertEquals;

/**
 * The rules that the storage rests on, through the repository and database as the plugin makes
 * them.
 */
class StorageTest {
    private static final UUID STEVE = UUID.randomUUID();

    @TempDir
    Path folder;

    private StatsRepository openRepository() throws Exception {
        SQLiteDatabase database = new SQLiteDatabase(folder.resolve("data/stats.db"));
        database.initialize();
        StatsRepository repository = new StatsRepository(database);
        repository.createTables();
        return repository;
    }

    @Test
    void saveOverwritesCountsAndCreateTablesRunsTwice() throws Exception {
        StatsRepository repository = openRepository();
        PlayerStatistics statistics = new PlayerStatistics(STEVE, "Steve");
        statistics.incrementBlocksBroken(Material.STONE);
        statistics.recordDrop(Material.STICK, 3);
        repository.save(statistics.snapshot());
        statistics.incrementBlocksBroken(Material.STONE);
        repository.save(statistics.snapshot());

        PlayerStatisticsSnapshot loaded = openRepository().loadTotals(STEVE).orElseThrow();
        assertEquals(2, loaded.blocksBroken());
        assertEquals(Map.of(Material.STONE, 2L), loaded.blocksBrokenByMaterial());
        assertEquals(Map.of(Material.STICK, 3L), loaded.itemsDroppedByMaterial());
    }

    @Test
    void storedNamesThatAreNoConstantAreSkippedOnLoad() throws Exception {
        StatsRepository repository = openRepository();
        PlayerStatistics statistics = new PlayerStatistics(STEVE, "Steve");
        statistics.recordEntityKill(EntityType.ZOMBIE);
        statistics.incrementBlocksPlaced(Material.DIRT);
        repository.save(statistics.snapshot());
        try (Connection connection = new SQLiteDatabase(folder.resolve("data/stats.db")).getConnection()) {
            insert(connection, "INSERT INTO player_entity_kills(uuid, entity, count) VALUES(?,?,?)", "RETIRED_MOB", 4);
            insert(connection, "INSERT INTO player_block_stats(uuid, material, action, count) VALUES(?,?,'PLACED',?)",
                    "RETIRED_BLOCK", 5);
        }

        PlayerStatisticsSnapshot loaded = repository.loadTotals(STEVE).orElseThrow();
        assertEquals(Map.of(EntityType.ZOMBIE, 1L), loaded.entityKillsByType());
        assertEquals(Map.of(Material.DIRT, 1L), loaded.blocksPlacedByMaterial());
    }

    private static void insert(Connection connection, String sql, String name, long count) throws Exception {
        try (PreparedStatement statement = connection.prepareStatement(sql)) {
            statement.setString(1, STEVE.toString());
            statement.setString(2, name);
            statement.setLong(3, count);
            statement.executeUpdate();
        }
    }
}

/*
 * Stores per-player statistics in SQLite: one row of running totals per player UUID, plus four
 * tables of keyed counts for blocks, interactions, entity kills and items. createTables builds the
 * schema and must run before any load or save, since those query its tables. loadTotals reads the
 * totals row and then calls the per-table loaders to assemble a PlayerStatisticsSnapshot. save
 * writes a whole snapshot in one transaction through the private upsert helpers, each of which
 * replaces stored counts with the snapshot's values instead of adding to them.
 */
package com.dorvitor.storage;

import com.dorvitor.stats.BlockAction;
import com.dorvitor.stats.ItemAction;
import com.dorvitor.stats.PlayerStatisticsSnapshot;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import org.bukkit.Material;
import org.bukkit.entity.EntityType;

/**
 * Holds only the database handle. Each public method takes its own connection from it and releases
 * it through try-with-resources, so no connection stays open between calls.
 */
public final class StatsRepository {
    private final SQLiteDatabase database;

    public StatsRepository(SQLiteDatabase database) {
        this.database = database;
    }

    /**
     * Every CREATE uses IF NOT EXISTS, so this can run on every startup. The ALTER steps at the
     * end bring an older player_totals table up to the current columns.
     */
    public void createTables() throws SQLException {
        try (Connection connection = database.getConnection();
             Statement statement = connection.createStatement()) {
            // Distances are REAL and counters INTEGER. updated_at defaults to the current Unix
            // time in seconds through strftime('%s','now').
            statement.executeUpdate("CREATE TABLE IF NOT EXISTS player_totals (" +
                    "uuid TEXT PRIMARY KEY," +
                    "name TEXT NOT NULL," +
                    "walk_distance REAL NOT NULL DEFAULT 0," +
                    "sprint_distance REAL NOT NULL DEFAULT 0," +
                    "sneak_distance REAL NOT NULL DEFAULT 0," +
                    "jump_count INTEGER NOT NULL DEFAULT 0," +
                    "blocks_broken INTEGER NOT NULL DEFAULT 0," +
                    "blocks_placed INTEGER NOT NULL DEFAULT 0," +
                    "play_time INTEGER NOT NULL DEFAULT 0," +
                    "death_count INTEGER NOT NULL DEFAULT 0," +
                    "join_count INTEGER NOT NULL DEFAULT 0," +
                    "updated_at INTEGER NOT NULL DEFAULT (strftime('%s','now'))" +
                    ")");
            // The key (uuid, material, action) gives each material separate BROKEN and PLACED rows
            // for a player. upsertBlocks uses this same key as its conflict target.
            statement.executeUpdate("CREATE TABLE IF NOT EXISTS player_block_stats (" +
                    "uuid TEXT NOT NULL," +
                    "material TEXT NOT NULL," +
                    "action TEXT NOT NULL," +
                    "count INTEGER NOT NULL," +
                    "PRIMARY KEY(uuid, material, action)" +
                    ")");
            // Keys here are free-form strings, and upsertInteractions lower-cases them before
            // storing.
            statement.executeUpdate("CREATE TABLE IF NOT EXISTS player_interactions (" +
                    "uuid TEXT NOT NULL," +
                    "key TEXT NOT NULL," +
                    "count INTEGER NOT NULL," +
                    "PRIMARY KEY(uuid, key)" +
                    ")");
            statement.executeUpdate("CREATE TABLE IF NOT EXISTS player_entity_kills (" +
                    "uuid TEXT NOT NULL," +
                    "entity TEXT NOT NULL," +
                    "count INTEGER NOT NULL," +
                    "PRIMARY KEY(uuid, entity)" +
                    ")");
            statement.executeUpdate("CREATE TABLE IF NOT EXISTS player_item_stats (" +
                    "uuid TEXT NOT NULL," +
                    "material TEXT NOT NULL," +
                    "action TEXT NOT NULL," +
                    "count INTEGER NOT NULL," +
                    "PRIMARY KEY(uuid, material, action)" +
                    ")");
            // These indexes back the per-player lookups, which all filter with WHERE uuid = ?.
            statement.executeUpdate("CREATE INDEX IF NOT EXISTS idx_player_block_stats_uuid ON player_block_stats(uuid)");
            statement.executeUpdate("CREATE INDEX IF NOT EXISTS idx_player_interactions_uuid ON player_interactions(uuid)");
            statement.executeUpdate("CREATE INDEX IF NOT EXISTS idx_player_entity_kills_uuid ON player_entity_kills(uuid)");
            statement.executeUpdate("CREATE INDEX IF NOT EXISTS idx_player_item_stats_uuid ON player_item_stats(uuid)");
            // On a table just created above, play_time already exists, so SQLite rejects this with
            // a "duplicate column name" error, and that error alone is swallowed. Any other error,
            // or one with a null message, is rethrown. On a table made before this column, the
            // ALTER adds it and fills existing rows with 0.
            try {
                statement.executeUpdate("ALTER TABLE player_totals ADD COLUMN play_time INTEGER NOT NULL DEFAULT 0");
            } catch (SQLException exception) {
                String message = exception.getMessage();
                if (message == null || !message.toLowerCase(Locale.ENGLISH).contains("duplicate column name")) {
                    throw exception;
                }
            }
            // Same add-or-ignore step for death_count.
            try {
                statement.executeUpdate("ALTER TABLE player_totals ADD COLUMN death_count INTEGER NOT NULL DEFAULT 0");
            } catch (SQLException exception) {
                String message = exception.getMessage();
                if (message == null || !message.toLowerCase(Locale.ENGLISH).contains("duplicate column name")) {
                    throw exception;
                }
            }
            // Same add-or-ignore step for join_count.
            try {
                statement.executeUpdate("ALTER TABLE player_totals ADD COLUMN join_count INTEGER NOT NULL DEFAULT 0");
            } catch (SQLException exception) {
                String message = exception.getMessage();
                if (message == null || !message.toLowerCase(Locale.ENGLISH).contains("duplicate column name")) {
                    throw exception;
                }
            }
        }
    }

    /**
     * Returns empty when the UUID has no totals row, and then the detail tables are not read.
     * Otherwise the seven loader calls below each open their own connection while this one is
     * still open. The constructor arguments must stay in the snapshot's parameter order.
     */
    public Optional<PlayerStatisticsSnapshot> loadTotals(UUID uuid) throws SQLException {
        try (Connection connection = database.getConnection();
             PreparedStatement statement = connection.prepareStatement(
                     "SELECT * FROM player_totals WHERE uuid = ?")) {
            // UUIDs are stored in their standard string form, the same form save writes.
            statement.setString(1, uuid.toString());
            try (ResultSet resultSet = statement.executeQuery()) {
                if (!resultSet.next()) {
                    return Optional.empty();
                }
                return Optional.of(new PlayerStatisticsSnapshot(
                        uuid,
                        resultSet.getString("name"),
                        resultSet.getDouble("walk_distance"),
                        resultSet.getDouble("sprint_distance"),
                        resultSet.getDouble("sneak_distance"),
                        resultSet.getLong("jump_count"),
                        resultSet.getLong("blocks_broken"),
                        resultSet.getLong("blocks_placed"),
                        resultSet.getLong("play_time"),
                        resultSet.getLong("death_count"),
                        resultSet.getLong("join_count"),
                        loadBlocks(uuid, BlockAction.BROKEN),
                        loadBlocks(uuid, BlockAction.PLACED),
                        loadInteractions(uuid),
                        loadEntityKills(uuid),
                        loadItems(uuid, ItemAction.CRAFTED),
                        loadItems(uuid, ItemAction.DROPPED),
                        loadItems(uuid, ItemAction.PICKED_UP)));
            }
        }
    }

    /**
     * EntityType.valueOf needs an exact, case-sensitive constant name, which matches what
     * upsertEntityKills writes with name(). A stored name that is not a constant in the running
     * server throws IllegalArgumentException, and that row is left out. The result is an empty
     * EnumMap when the player has no rows.
     */
    public Map<EntityType, Long> loadEntityKills(UUID uuid) throws SQLException {
        Map<EntityType, Long> result = new EnumMap<>(EntityType.class);
        try (Connection connection = database.getConnection();
             PreparedStatement statement = connection.prepareStatement(
                     "SELECT entity, count FROM player_entity_kills WHERE uuid = ?")) {
            statement.setString(1, uuid.toString());
            try (ResultSet resultSet = statement.executeQuery()) {
                while (resultSet.next()) {
                    String typeKey = resultSet.getString("entity");
                    try {
                        EntityType type = EntityType.valueOf(typeKey);
                        result.put(type, resultSet.getLong("count"));
                    } catch (IllegalArgumentException ignored) {
                        // Unknown entity type, skip
                    }
                }
            }
        }
        return result;
    }

    /**
     * Filters by the action's enum name, the same string upsertItems writes.
     * Material.matchMaterial returns null for names it cannot resolve, and those rows are dropped
     * without an error.
     */
    public Map<Material, Long> loadItems(UUID uuid, ItemAction action) throws SQLException {
        Map<Material, Long> result = new EnumMap<>(Material.class);
        try (Connection connection = database.getConnection();
             PreparedStatement statement = connection.prepareStatement(
                     "SELECT material, count FROM player_item_stats WHERE uuid = ? AND action = ?")) {
            statement.setString(1, uuid.toString());
            statement.setString(2, action.name());
            try (ResultSet resultSet = statement.executeQuery()) {
                while (resultSet.next()) {
                    String materialKey = resultSet.getString("material");
                    Material material = Material.matchMaterial(materialKey);
                    if (material != null) {
                        result.put(material, resultSet.getLong("count"));
                    }
                }
            }
        }
        return result;
    }

    /**
     * Same lookup as loadItems, but against player_block_stats with a BlockAction filter. For
     * example, a stored row (uuid, "STONE", "BROKEN", 12) becomes STONE=12 when action is BROKEN.
     */
    public Map<Material, Long> loadBlocks(UUID uuid, BlockAction action) throws SQLException {
        Map<Material, Long> result = new EnumMap<>(Material.class);
        try (Connection connection = database.getConnection();
             PreparedStatement statement = connection.prepareStatement(
                     "SELECT material, count FROM player_block_stats WHERE uuid = ? AND action = ?")) {
            statement.setString(1, uuid.toString());
            statement.setString(2, action.name());
            try (ResultSet resultSet = statement.executeQuery()) {
                while (resultSet.next()) {
                    String materialKey = resultSet.getString("material");
                    Material material = Material.matchMaterial(materialKey);
                    if (material != null) {
                        result.put(material, resultSet.getLong("count"));
                    }
                }
            }
        }
        return result;
    }

    /**
     * A LinkedHashMap keeps the rows in the order the query returns them. Keys come back as
     * stored, lower-cased at save time, so a snapshot key "Chest" is read back as "chest".
     */
    public Map<String, Long> loadInteractions(UUID uuid) throws SQLException {
        Map<String, Long> result = new LinkedHashMap<>();
        try (Connection connection = database.getConnection();
             PreparedStatement statement = connection.prepareStatement(
                     "SELECT key, count FROM player_interactions WHERE uuid = ?")) {
            statement.setString(1, uuid.toString());
            try (ResultSet resultSet = statement.executeQuery()) {
                while (resultSet.next()) {
                    result.put(resultSet.getString("key"), resultSet.getLong("count"));
                }
            }
        }
        return result;
    }

    /**
     * Turns off auto-commit so that the totals row and every detail upsert commit together. If any
     * of them throws SQLException, the rollback stops a partial snapshot from being kept, and the
     * exception is then rethrown. The finally block restores auto-commit before the connection is
     * released.
     */
    public void save(PlayerStatisticsSnapshot snapshot) throws SQLException {
        try (Connection connection = database.getConnection()) {
            connection.setAutoCommit(false);
            try {
                // Nothing here deletes rows, so a key missing from a snapshot map keeps its old
                // count. For example, if DIAMOND_ORE is stored with 5 breaks and the snapshot's
                // broken map lacks it, the row stays at 5.
                upsertTotals(connection, snapshot);
                upsertBlocks(connection, snapshot.uuid(), snapshot.blocksBrokenByMaterial(), BlockAction.BROKEN);
                upsertBlocks(connection, snapshot.uuid(), snapshot.blocksPlacedByMaterial(), BlockAction.PLACED);
                upsertInteractions(connection, snapshot.uuid(), snapshot.interactionsByKey());
                upsertEntityKills(connection, snapshot.uuid(), snapshot.entityKillsByType());
                upsertItems(connection, snapshot.uuid(), snapshot.itemsCraftedByMaterial(), ItemAction.CRAFTED);
                upsertItems(connection, snapshot.uuid(), snapshot.itemsDroppedByMaterial(), ItemAction.DROPPED);
                upsertItems(connection, snapshot.uuid(), snapshot.itemsPickedUpByMaterial(), ItemAction.PICKED_UP);
                // Reached only after all eight writes have succeeded, including each executeBatch
                // on this same connection.
                connection.commit();
            } catch (SQLException ex) {
                connection.rollback();
                throw ex;
            } finally {
                connection.setAutoCommit(true);
            }
        }
    }

    /**
     * ON CONFLICT(uuid) overwrites every column with the new values, so the snapshot must carry
     * absolute totals, not increments. updated_at is set to the current Unix seconds on both
     * insert and update.
     */
    private void upsertTotals(Connection connection, PlayerStatisticsSnapshot snapshot) throws SQLException {
        try (PreparedStatement statement = connection.prepareStatement(
                "INSERT INTO player_totals(uuid, name, walk_distance, sprint_distance, sneak_distance, jump_count, "
                        + "blocks_broken, blocks_placed, play_time, death_count, join_count, updated_at) "
                        + "VALUES(?,?,?,?,?,?,?,?,?,?,?, strftime('%s','now')) "
                        + "ON CONFLICT(uuid) DO UPDATE SET "
                        + "name = excluded.name, "
                        + "walk_distance = excluded.walk_distance, "
                        + "sprint_distance = excluded.sprint_distance, "
                        + "sneak_distance = excluded.sneak_distance, "
                        + "jump_count = excluded.jump_count, "
                        + "blocks_broken = excluded.blocks_broken, "
                        + "blocks_placed = excluded.blocks_placed, "
                        + "play_time = excluded.play_time, "
                        + "death_count = excluded.death_count, "
                        + "join_count = excluded.join_count, "
                        + "updated_at = excluded.updated_at")) {
            // Parameters 1 to 11 follow the column list in order. The twelfth value, updated_at,
            // is computed in SQL. play_time receives the snapshot's millisecond value unchanged.
            statement.setString(1, snapshot.uuid().toString());
            statement.setString(2, snapshot.lastKnownName());
            statement.setDouble(3, snapshot.walkDistance());
            statement.setDouble(4, snapshot.sprintDistance());
            statement.setDouble(5, snapshot.sneakDistance());
            statement.setLong(6, snapshot.jumpCount());
            statement.setLong(7, snapshot.blocksBroken());
            statement.setLong(8, snapshot.blocksPlaced());
            // Stored in milliseconds, as the snapshot provides it.
            statement.setLong(9, snapshot.playTimeMillis());
            statement.setLong(10, snapshot.deathCount());
            statement.setLong(11, snapshot.joinCount());
            statement.executeUpdate();
        }
    }

    /**
     * Returns before preparing any statement when the map is empty. Otherwise it sends one batch
     * with a row per material, and a conflict replaces the count. For example, {STONE=12} with
     * BROKEN writes (uuid, "STONE", "BROKEN", 12).
     */
    private void upsertBlocks(Connection connection, UUID uuid, Map<Material, Long> entries, BlockAction action)
            throws SQLException {
        if (entries.isEmpty()) {
            return;
        }
        try (PreparedStatement statement = connection.prepareStatement(
                "INSERT INTO player_block_stats(uuid, material, action, count) VALUES(?,?,?,?) "
                        + "ON CONFLICT(uuid, material, action) DO UPDATE SET count = excluded.count")) {
            for (Map.Entry<Material, Long> entry : entries.entrySet()) {
                // All four parameters are bound again for each entry before addBatch takes a copy
                // of them into the batch.
                statement.setString(1, uuid.toString());
                statement.setString(2, entry.getKey().name());
                statement.setString(3, action.name());
                statement.setLong(4, entry.getValue());
                statement.addBatch();
            }
            // Runs on save's transaction connection, so these rows become permanent only when save
            // commits.
            statement.executeBatch();
        }
    }

    /**
     * Same batch pattern, keyed by interaction string.
     */
    private void upsertInteractions(Connection connection, UUID uuid, Map<String, Long> interactions)
            throws SQLException {
        if (interactions.isEmpty()) {
            return;
        }
        try (PreparedStatement statement = connection.prepareStatement(
                "INSERT INTO player_interactions(uuid, key, count) VALUES(?,?,?) "
                        + "ON CONFLICT(uuid, key) DO UPDATE SET count = excluded.count")) {
            for (Map.Entry<String, Long> entry : interactions.entrySet()) {
                statement.setString(1, uuid.toString());
                // Locale.ENGLISH keeps the lower-casing free of locale-specific rules. Keys that
                // differ only in case, such as "Door" and "door", land on the same row, and the
                // one batched later sets the count.
                statement.setString(2, entry.getKey().toLowerCase(Locale.ENGLISH));
                statement.setLong(3, entry.getValue());
                statement.addBatch();
            }
            statement.executeBatch();
        }
    }

    /**
     * Same batch pattern. name() stores the exact constant name that loadEntityKills reads back
     * with valueOf.
     */
    private void upsertEntityKills(Connection connection, UUID uuid, Map<EntityType, Long> kills) throws SQLException {
        if (kills.isEmpty()) {
            return;
        }
        try (PreparedStatement statement = connection.prepareStatement(
                "INSERT INTO player_entity_kills(uuid, entity, count) VALUES(?,?,?) "
                        + "ON CONFLICT(uuid, entity) DO UPDATE SET count = excluded.count")) {
            for (Map.Entry<EntityType, Long> entry : kills.entrySet()) {
                statement.setString(1, uuid.toString());
                statement.setString(2, entry.getKey().name());
                statement.setLong(3, entry.getValue());
                statement.addBatch();
            }
            statement.executeBatch();
        }
    }

    /**
     * Same batch pattern as upsertBlocks, writing to player_item_stats. save calls it once each
     * for CRAFTED, DROPPED and PICKED_UP.
     */
    private void upsertItems(Connection connection, UUID uuid, Map<Material, Long> entries, ItemAction action)
            throws SQLException {
        if (entries.isEmpty()) {
            return;
        }
        try (PreparedStatement statement = connection.prepareStatement(
                "INSERT INTO player_item_stats(uuid, material, action, count) VALUES(?,?,?,?) "
                        + "ON CONFLICT(uuid, material, action) DO UPDATE SET count = excluded.count")) {
            for (Map.Entry<Material, Long> entry : entries.entrySet()) {
                statement.setString(1, uuid.toString());
                statement.setString(2, entry.getKey().name());
                // The action name keeps the three item maps in separate rows under the same (uuid,
                // material) pair.
                statement.setString(3, action.name());
                statement.setLong(4, entry.getValue());
                statement.addBatch();
            }
            statement.executeBatch();
        }
    }
}

package com.dorvitor.storage;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

/**
 * The SQLite file that holds the stats. It hands out a new connection on every call, so each
 * caller closes its own and several may be open at once.
 */
public final class SQLiteDatabase {
    private final Path file;

    public SQLiteDatabase(Path file) {
        this.file = file;
    }

    /**
     * Creates the file's folder, which a first start does not have, and opens one connection so
     * that a database that cannot be opened fails here rather than at the first save.
     */
    public void initialize() throws IOException, SQLException {
        Path parent = file.toAbsolutePath().getParent();
        if (parent != null) {
            Files.createDirectories(parent);
        }
        getConnection().close();
    }

    public Connection getConnection() throws SQLException {
        return DriverManager.getConnection("jdbc:sqlite:" + file.toAbsolutePath());
    }
}

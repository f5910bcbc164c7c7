/*
 * Reads the plugin's configuration once, in the constructor, into final fields and exposes them
 * through accessors, so later config changes do not affect an existing instance. Missing keys fall
 * back to defaults, and numeric values are clamped to a lower bound.
 */
package com.dorvitor.config;

import java.nio.file.Path;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.plugin.java.JavaPlugin;

public final class PluginSettings {
    private final Path databasePath;
    private final long flushIntervalTicks;
    private final int summaryLimit;
    private final int detailLimit;
    private final boolean trackMovement;
    private final boolean trackBlockEvents;
    private final boolean trackInteractions;
    private final boolean trackCombat;
    private final boolean trackCrafting;
    private final boolean trackItems;

    public PluginSettings(JavaPlugin plugin) {
        FileConfiguration configuration = plugin.getConfig();
        // The file name is resolved inside the plugin's data folder; under Path.resolve rules, an
        // absolute name is used as is instead.
        String fileName = configuration.getString("storage.file", "playerstats.db");
        this.databasePath = plugin.getDataFolder().toPath().resolve(fileName);
        // The default is 600 ticks (20 × 30); any value below 20 ticks is raised to 20, so a
        // configured 5 becomes 20.
        this.flushIntervalTicks = Math.max(20L, configuration.getLong("storage.flush-interval-ticks", 20L * 30));
        // Both display limits are at least 1, so a configured 0 or negative number becomes 1; the
        // defaults are 5 and 10.
        this.summaryLimit = Math.max(1, configuration.getInt("display.top-limit", 5));
        this.detailLimit = Math.max(1, configuration.getInt("display.detail-limit", 10));
        // Each tracking switch defaults to true when its key is absent.
        this.trackMovement = configuration.getBoolean("tracking.movement", true);
        this.trackBlockEvents = configuration.getBoolean("tracking.block-events", true);
        this.trackInteractions = configuration.getBoolean("tracking.interactions", true);
        this.trackCombat = configuration.getBoolean("tracking.combat", true);
        this.trackCrafting = configuration.getBoolean("tracking.crafting", true);
        this.trackItems = configuration.getBoolean("tracking.items", true);
    }

    public Path databasePath() {
        return databasePath;
    }

    public long flushIntervalTicks() {
        return flushIntervalTicks;
    }

    public int summaryLimit() {
        return summaryLimit;
    }

    public int detailLimit() {
        return detailLimit;
    }

    public boolean trackMovement() {
        return trackMovement;
    }

    public boolean trackBlockEvents() {
        return trackBlockEvents;
    }

    public boolean trackInteractions() {
        return trackInteractions;
    }

    public boolean trackCombat() {
        return trackCombat;
    }

    public boolean trackCrafting() {
        return trackCrafting;
    }

    public boolean trackItems() {
        return trackItems;
    }
}

/*
 * Starts the stats plugin. On enable it loads config, opens the SQLite database and creates its
 * tables, then builds a StatsService and gives it to the config-selected event listeners and the
 * two commands. It also starts sessions for players already online and schedules a repeating async
 * flush. If database setup fails, the plugin disables itself and returns before any service,
 * listener, command or task exists, so onDisable null-checks each field. On disable the timer is
 * cancelled, then flushDirty is called directly once more so pending changes are written.
 */
package com.dorvitor;

import com.dorvitor.commands.PlayerStatsCommand;
import com.dorvitor.commands.PlayerStatsHelpCommand;
import com.dorvitor.config.PluginSettings;
import com.dorvitor.listeners.BlockListener;
import com.dorvitor.listeners.CombatListener;
import com.dorvitor.listeners.CraftingListener;
import com.dorvitor.listeners.InteractionListener;
import com.dorvitor.listeners.ItemListener;
import com.dorvitor.listeners.MovementListener;
import com.dorvitor.listeners.PlayerLifecycleListener;
import com.dorvitor.service.StatsService;
import com.dorvitor.storage.SQLiteDatabase;
import com.dorvitor.storage.StatsRepository;

import java.io.IOException;
import java.sql.SQLException;
import java.util.logging.Level;

import org.bstats.bukkit.Metrics;

import org.bukkit.Bukkit;
import org.bukkit.command.PluginCommand;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitTask;

public final class PlayerStats extends JavaPlugin {
    private PluginSettings settings;
    private SQLiteDatabase database;
    private StatsRepository repository;
    private StatsService statsService;
    private BukkitTask flushTask;
    private Metrics metrics;


    @Override
    public void onEnable() {
        // Copies the bundled default config into the data folder only when no config file exists
        // yet, before the settings are built from it.
        saveDefaultConfig();
        this.settings = new PluginSettings(this);
        try {
            // The order matters here: the database is initialized before the repository uses it,
            // and tables are created before any service can read or write rows.
            this.database = new SQLiteDatabase(settings.databasePath());
            this.database.initialize();
            this.repository = new StatsRepository(database);
            this.repository.createTables();
        } catch (IOException | SQLException exception) {
            getLogger().log(Level.SEVERE, "Failed to initialize PlayerStats database", exception);
            // Returning here leaves statsService, flushTask and metrics null, and onDisable relies
            // on those nulls to skip its cleanup steps.
            Bukkit.getPluginManager().disablePlugin(this);
            return;
        }

        this.statsService = new StatsService(repository, getLogger());
        registerListeners();
        registerCommands();

        // Players who are online when the plugin enables are already past joining, so they are
        // tracked and given a session here.
        getServer().getOnlinePlayers().forEach(player -> {
            statsService.track(player.getUniqueId(), player.getName());
            statsService.startSession(player.getUniqueId());
        });

        startFlushTask();

        int pluginId = 0; // bStats plugin ID placeholder
        metrics = new Metrics(this, pluginId);

        getLogger().info("PlayerStats enabled and ready.");
    }


    private void registerListeners() {
        PluginManager pluginManager = getServer().getPluginManager();
        pluginManager.registerEvents(new PlayerLifecycleListener(this, statsService), this);
        // Each tracking category gets a listener only when its setting is true. When it is false,
        // that kind of event is never counted, and a log line records the choice.
        if (settings.trackMovement()) {
            pluginManager.registerEvents(new MovementListener(statsService), this);
        } else {
            getLogger().info("Movement tracking disabled via config");
        }

        if (settings.trackBlockEvents()) {
            pluginManager.registerEvents(new BlockListener(statsService), this);
        } else {
            getLogger().info("Block tracking disabled via config");
        }

        if (settings.trackInteractions()) {
            pluginManager.registerEvents(new InteractionListener(statsService), this);
        } else {
            getLogger().info("Interaction tracking disabled via config");
        }

        if (settings.trackCombat()) {
            pluginManager.registerEvents(new CombatListener(statsService), this);
        } else {
            getLogger().info("Combat tracking disabled via config");
        }

        if (settings.trackCrafting()) {
            pluginManager.registerEvents(new CraftingListener(statsService), this);
        } else {
            getLogger().info("Crafting tracking disabled via config");
        }

        if (settings.trackItems()) {
            pluginManager.registerEvents(new ItemListener(statsService), this);
        } else {
            getLogger().info("Item tracking disabled via config");
        }
    }

    private void registerCommands() {
        PlayerStatsCommand statsExecutor = new PlayerStatsCommand(statsService, settings);
        PluginCommand command = getCommand("playerstats");
        // getCommand yields null when the command is not declared for the plugin. In that case no
        // executor is attached and the command does nothing from this class.
        if (command != null) {
            command.setExecutor(statsExecutor);
            command.setTabCompleter(statsExecutor);
        }

        PlayerStatsHelpCommand helpExecutor = new PlayerStatsHelpCommand();
        PluginCommand helpCommand = getCommand("playerstatshelp");
        if (helpCommand != null) {
            helpCommand.setExecutor(helpExecutor);
        }
    }

    private void startFlushTask() {
        // The same tick count is used as both the first delay and the period, so the first flush
        // happens one full interval after enable. flushDirty runs off the main server thread.
        long interval = settings.flushIntervalTicks();
        this.flushTask = getServer().getScheduler().runTaskTimerAsynchronously(this,
                statsService::flushDirty,
                interval,
                interval);
    }

    @Override
    public void onDisable() {
        // Cancelling first stops the timer from scheduling more runs alongside the final flush
        // below.
        if (flushTask != null) {
            flushTask.cancel();
        }
        if (statsService != null) {
            statsService.flushDirty();
        }
        if (metrics != null) {
            metrics.shutdown();
        }
    }
}

package com.dorvitor;

import com.dorvitor.storage.SQLiteDatabase;
import com.dorvitor.storage.StatsRepository;

import java.util.UUID;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Stats reach the database through the plugin's own flushes and come back after a restart.
 */
class StoragePathTest extends PluginTestSupport {

    @Test
    void statsSurviveARestartAndCountOnAfterRejoin() throws Exception {
        start();
        run("join Steve", "Steve move 3 4 sprint", "Steve jump", "Steve break STONE", "Steve place DIRT",
                "Steve interact STICK CHEST", "Steve kill ZOMBIE", "Steve craft TORCH 4", "Steve drop STICK 2",
                "Steve pickup OAK_LOG 6", "Steve die", "quit Steve");
        server.stop();
        start();

        assertTrue(ask(null, "/playerstats Steve").startsWith("PlayerStats » Steve\n"
                + "Walk 0.0 blocks • Sprint 5.0 blocks • Sneak 0.0 blocks\n"
                + "Jumps 1 • Blocks Broken 1 • Blocks Placed 1\n"
                + "Deaths 1 • Entity Kills 1 • Joins 1\n"));
        String totals = ask(null, "/playerstats Steve totals");
        assertTrue(totals.contains("• Items Crafted: 4\n• Items Dropped: 2\n• Items Picked Up: 6\n"
                + "• Interactions Tracked: 2"), totals);
        assertTrue(ask(null, "/playerstats Steve blocks_placed").endsWith("1. Dirt — 1"));
        assertTrue(ask(null, "/playerstats Steve interactions").contains("Item • Stick — 1"));
        assertTrue(ask(null, "/playerstats Steve combat").endsWith("1. Zombie — 1"));
        assertTrue(ask(null, "/playerstats Steve pickups").endsWith("1. Oak Log — 6"));

        run("join Steve", "Steve break STONE");
        String counted = ask("Steve", "/playerstats Steve totals");
        assertTrue(counted.contains("• Blocks Broken: 2"), counted);
        assertTrue(counted.contains("• Joins: 2"), counted);
    }

    @Test
    void flushTimerSavesWithoutQuitOrStop() throws Exception {
        writeConfig("storage:\n  flush-interval-ticks: 20\n");
        start();
        run("join Steve", "Steve break STONE");
        UUID uuid = server.player("Steve").getUniqueId();
        SQLiteDatabase database = new SQLiteDatabase(folder.resolve("plugins/PlayerStats/playerstats.db"));

        long stored = 0;
        for (int attempt = 0; attempt < 50 && stored == 0; attempt++) {
            Thread.sleep(100);
            stored = new StatsRepository(database).loadTotals(uuid).map(snapshot -> snapshot.blocksBroken()).orElse(0L);
        }
        assertEquals(1, stored);
    }
}

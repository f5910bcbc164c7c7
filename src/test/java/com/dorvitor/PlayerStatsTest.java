package com.dorvitor;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.event.ClickEvent;
import org.junit.jupiter.api.Test;

import org.bukkit.plugin.java.JavaPlugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class PlayerStatsTest extends PluginTestSupport {

    @Test
    void enablingWritesConfigAndDatabaseAndRegistersBothCommands() throws Exception {
        start();

        assertTrue(Files.isRegularFile(folder.resolve("plugins/PlayerStats/config.yml")));
        assertTrue(Files.isRegularFile(folder.resolve("plugins/PlayerStats/playerstats.db")));
        assertTrue(ask(null, "/playerstatshelp").startsWith("PlayerStats » Help"));
        assertTrue(ask(null, "/playerstats").startsWith("You must be a player"));
    }

    @Test
    void trackingSwitchedOffLeavesItsListenerOut() throws Exception {
        writeConfig("tracking:\n  movement: false\n");
        start();
        run("join Steve", "Steve move 3 4", "Steve jump", "Steve break STONE");

        String totals = ask("Steve", "/playerstats Steve totals");
        assertTrue(totals.contains("Jumps: 0"), totals);
        assertTrue(totals.contains("Blocks Broken: 1"), totals);
    }

    @Test
    void ownSummaryHasDetailButtonsThatRunTheDetailCommand() throws Exception {
        start();
        run("join Steve", "Steve break STONE");

        String summary = ask("Steve", "/playerstats");
        assertTrue(summary.startsWith("PlayerStats » Steve"), summary);
        assertTrue(summary.contains("Top Blocks Destroyed\n1. Stone — 1"), summary);

        List<Component> messages = server.player("Steve").messages();
        List<String> commands = new ArrayList<>();
        collectClickCommands(messages.get(messages.size() - 1), commands);
        assertEquals(10, commands.size());
        assertEquals("/playerstats Steve movement", commands.get(0));
        assertEquals("/playerstats Steve totals", commands.get(9));
    }

    private static void collectClickCommands(Component component, List<String> commands) {
        ClickEvent click = component.clickEvent();
        if (click != null && click.action() == ClickEvent.Action.RUN_COMMAND) {
            commands.add(click.value());
        }
        component.children().forEach(child -> collectClickCommands(child, commands));
    }

    @Test
    void otherPlayersStatsNeedTheOtherPermission() throws Exception {
        start();
        run("join Steve op", "join Alex", "Alex jump");

        assertEquals("You are not allowed to view other players' statistics.", ask("Alex", "/playerstats Steve"));
        assertTrue(ask("Alex", "/playerstats alex").startsWith("PlayerStats » Alex"));
        assertTrue(ask("Steve", "/playerstats Alex").contains("Jumps 1"));
        assertEquals("No stored statistics for Nobody.", ask("Steve", "/playerstats Nobody"));
    }

    @Test
    void detailPageByAliasAndUnknownKey() throws Exception {
        start();
        run("join Steve", "Steve pickup TORCH 5");

        assertTrue(ask(null, "/playerstats Steve COLLECTED").startsWith("Pickup Stats for Steve\n• Total Picked Up: 5"));
        assertTrue(ask(null, "/playerstats Steve foo").startsWith("Unknown detail key. Use: movement, blocks_broken"));
    }

    @Test
    void tabCompletesOnlineNamesThenDetailKeys() throws Exception {
        start();
        run("join Steve", "join Alex");

        assertEquals(List.of("Steve"), server.tabComplete(server.console(), "playerstats st"));
        assertEquals(List.of("pickups", "picked_up"), server.tabComplete(server.console(), "playerstats Steve pi"));
        assertEquals(List.of(), server.tabComplete(server.console(), "playerstats Steve movement x"));
    }

    @Test
    void helpListsCommandsKeysAndPermissions() throws Exception {
        start();
        run("join Alex");

        String help = ask("Alex", "/playerstatshelp");
        assertTrue(help.contains("Available detail keys: movement, blocks_broken, blocks_placed"), help);
        assertTrue(help.contains("• playerstats.view.other — View other players' stats (default: OP)."), help);
    }

    @Test
    void databaseThatCannotBeOpenedIsLoggedAndDisablesThePlugin() throws Exception {
        // The database file is a folder, which SQLite cannot open.
        Files.createDirectories(folder.resolve("plugins/PlayerStats/playerstats.db"));
        List<LogRecord> records = new ArrayList<>();
        Handler handler = new Handler() {
            @Override
            public void publish(LogRecord record) {
                records.add(record);
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        };
        Logger logger = Logger.getLogger("PlayerStats");
        logger.addHandler(handler);
        JavaPlugin plugin;
        try {
            plugin = start();
        } finally {
            logger.removeHandler(handler);
        }

        assertTrue(records.stream().anyMatch(record -> record.getLevel() == Level.SEVERE
                && record.getMessage().equals("Failed to initialize PlayerStats database")));
        assertFalse(plugin.isEnabled());
    }
}

package com.dorvitor;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.io.TempDir;
import standin.server.StandInSender;
import standin.server.StandInServer;

import org.bukkit.plugin.java.JavaPlugin;

/**
 * Starts the stand-in server in a temporary folder and loads PlayerStats from the class path, as
 * the console start loads it from the plugin jar.
 */
abstract class PluginTestSupport {
    @TempDir
    Path folder;
    StandInServer server;

    JavaPlugin start() throws Exception {
        server = new StandInServer(folder.toFile());
        return server.loadPlugin(getClass().getClassLoader());
    }

    @AfterEach
    void stopServer() throws InterruptedException {
        if (server != null) {
            server.stop();
        }
    }

    /**
     * Writes the plugin's config.yml before the start, in place of the default one.
     */
    void writeConfig(String yaml) throws IOException {
        Path config = folder.resolve("plugins/PlayerStats/config.yml");
        Files.createDirectories(config.getParent());
        Files.writeString(config, yaml);
    }

    void run(String... lines) {
        for (String line : lines) {
            server.execute(line);
        }
    }

    /**
     * Runs a console line of the named player, or of the console for null, and returns the plain
     * text of the last message that sender got.
     */
    String ask(String name, String line) {
        StandInSender sender = name == null ? server.console() : server.player(name);
        server.execute(name == null ? line : name + " " + line);
        List<Component> messages = sender.messages();
        return PlainTextComponentSerializer.plainText().serialize(messages.get(messages.size() - 1));
    }
}

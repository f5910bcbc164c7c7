// Stand-in for the Paper server API, not the real one: settings kept in a YAML file, read and written by snakeyaml.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.io.Writer;
import java.nio.file.Files;
import java.util.Map;

import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

public final class YamlConfiguration extends FileConfiguration {
    private final YamlConfigurationOptions options = new YamlConfigurationOptions();

    /**
     * A missing file gives an empty configuration.
     */
    @SuppressWarnings("unchecked")
    public static YamlConfiguration loadConfiguration(File file) {
        YamlConfiguration configuration = new YamlConfiguration();
        if (file.isFile()) {
            try (Reader reader = Files.newBufferedReader(file.toPath())) {
                if (new Yaml().load(reader) instanceof Map<?, ?> map) {
                    configuration.values = (Map<String, Object>) map;
                }
            } catch (IOException exception) {
                throw new UncheckedIOException(exception);
            }
        }
        return configuration;
    }

    public YamlConfigurationOptions options() {
        return options;
    }

    /**
     * With copyDefaults on, every default that has no value of its own is written too.
     */
    public void save(File file) throws IOException {
        if (options.copyDefaults()) {
            defaults.forEach((path, value) -> {
                if (!isSet(path)) {
                    set(path, value);
                }
            });
        }
        DumperOptions dumperOptions = new DumperOptions();
        dumperOptions.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        Files.createDirectories(file.getAbsoluteFile().getParentFile().toPath());
        try (Writer writer = Files.newBufferedWriter(file.toPath())) {
            if (options.header() != null) {
                for (String line : options.header().split("\n")) {
                    writer.write("# " + line + "\n");
                }
            }
            new Yaml(dumperOptions).dump(values, writer);
        }
    }
}

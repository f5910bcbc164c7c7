// Stand-in for the Paper server API, not the real one: a loaded plugin.
package org.bukkit.plugin;

import java.io.File;
import java.util.logging.Logger;

public interface Plugin {
    File getDataFolder();

    Logger getLogger();

    boolean isEnabled();
}

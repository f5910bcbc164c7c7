// Stand-in for the Paper server API, not the real one: a player who may or may not be online.
package org.bukkit;

import java.util.UUID;

public interface OfflinePlayer {
    UUID getUniqueId();

    boolean hasPlayedBefore();

    boolean isOnline();
}

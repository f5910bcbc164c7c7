// Stand-in for the Paper server API, not the real one: an online player.
package org.bukkit.entity;

import org.bukkit.OfflinePlayer;
import org.bukkit.command.CommandSender;

public interface Player extends HumanEntity, CommandSender, OfflinePlayer {
    boolean isSprinting();

    boolean isSneaking();
}

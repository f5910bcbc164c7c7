// Stand-in for the Paper server API, not the real one: a player jumped.
package com.destroystokyo.paper.event.player;

import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerEvent;

public final class PlayerJumpEvent extends PlayerEvent {
    public PlayerJumpEvent(Player player) {
        super(player);
    }
}

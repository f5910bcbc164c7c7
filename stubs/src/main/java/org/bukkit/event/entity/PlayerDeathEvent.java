// Stand-in for the Paper server API, not the real one: a player died; handlers of EntityDeathEvent get it too.
package org.bukkit.event.entity;

import org.bukkit.entity.Player;

public final class PlayerDeathEvent extends EntityDeathEvent {
    public PlayerDeathEvent(Player player) {
        super(player);
    }

    @Override
    public Player getEntity() {
        return (Player) super.getEntity();
    }
}

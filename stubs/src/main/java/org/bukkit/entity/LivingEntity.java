// Stand-in for the Paper server API, not the real one: an entity that can die.
package org.bukkit.entity;

public interface LivingEntity extends Entity {
    /**
     * The player who killed this entity, or null when no player did.
     */
    Player getKiller();
}

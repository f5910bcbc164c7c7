// Stand-in for the Paper server API, not the real one: any entity in a world.
package org.bukkit.entity;

public interface Entity {
    EntityType getType();
}

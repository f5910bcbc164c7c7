// Stand-in for the Paper server API, not the real one: only the entity types that the README and the tests use.
package org.bukkit.entity;

public enum EntityType {
    PLAYER,
    ITEM,
    ZOMBIE,
    SKELETON,
    CREEPER,
    COW
}

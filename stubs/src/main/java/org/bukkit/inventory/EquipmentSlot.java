// Stand-in for the Paper server API, not the real one: the hands a player acts with.
package org.bukkit.inventory;

public enum EquipmentSlot {
    HAND,
    OFF_HAND
}

// Stand-in for the Paper server API, not the real one: what a player holds.
package org.bukkit.inventory;

public interface PlayerInventory {
    /**
     * An empty hand holds AIR.
     */
    ItemStack getItemInMainHand();

    ItemStack getItemInOffHand();
}

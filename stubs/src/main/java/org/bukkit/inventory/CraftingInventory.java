// Stand-in for the Paper server API, not the real one: the grid of a crafting table.
package org.bukkit.inventory;

public interface CraftingInventory {
    /**
     * The ingredient slots; an empty slot is null.
     */
    ItemStack[] getMatrix();
}

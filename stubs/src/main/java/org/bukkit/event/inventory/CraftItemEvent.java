// Stand-in for the Paper server API, not the real one: a player took the result of a craft.
package org.bukkit.event.inventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.event.Event;
import org.bukkit.inventory.CraftingInventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.Recipe;

public final class CraftItemEvent extends Event {
    private final HumanEntity whoClicked;
    private final ItemStack currentItem;
    private final Recipe recipe;
    private final CraftingInventory inventory;
    private final boolean shiftClick;

    public CraftItemEvent(HumanEntity whoClicked, ItemStack currentItem, Recipe recipe,
                          CraftingInventory inventory, boolean shiftClick) {
        this.whoClicked = whoClicked;
        this.currentItem = currentItem;
        this.recipe = recipe;
        this.inventory = inventory;
        this.shiftClick = shiftClick;
    }

    public HumanEntity getWhoClicked() {
        return whoClicked;
    }

    /**
     * The stack in the clicked result slot, or null when the slot is empty.
     */
    public ItemStack getCurrentItem() {
        return currentItem;
    }

    public Recipe getRecipe() {
        return recipe;
    }

    public CraftingInventory getInventory() {
        return inventory;
    }

    public boolean isShiftClick() {
        return shiftClick;
    }
}

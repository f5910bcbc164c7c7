// Stand-in for the Paper server API, not the real one: an amount of one material.
package org.bukkit.inventory;

import org.bukkit.Material;

public final class ItemStack {
    private final Material type;
    private final int amount;

    public ItemStack(Material type, int amount) {
        this.type = type;
        this.amount = amount;
    }

    public Material getType() {
        return type;
    }

    public int getAmount() {
        return amount;
    }
}

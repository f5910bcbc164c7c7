// Stand-in for the Paper server API, not the real one: what a craft makes.
package org.bukkit.inventory;

public interface Recipe {
    ItemStack getResult();
}

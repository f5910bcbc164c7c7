// Stand-in for the Paper server API, not the real one: only the materials that the README and the tests use.
package org.bukkit;

import java.util.Locale;

public enum Material {
    AIR,
    STONE,
    DIRT,
    OAK_LOG,
    OAK_PLANKS,
    STICK,
    TORCH,
    CHEST,
    CRAFTING_TABLE,
    DIAMOND_SWORD;

    /**
     * Matches a constant by name ignoring case, or null when there is none.
     */
    public static Material matchMaterial(String name) {
        try {
            return valueOf(name.toUpperCase(Locale.ENGLISH));
        } catch (IllegalArgumentException exception) {
            return null;
        }
    }
}

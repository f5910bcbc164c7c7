// Stand-in for the Paper server API, not the real one: a block in a world.
package org.bukkit.block;

import org.bukkit.Material;

public interface Block {
    Material getType();
}

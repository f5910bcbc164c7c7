// Stand-in for the Paper server API, not the real one: a world, told apart from another only by identity.
package org.bukkit;

public interface World {
}

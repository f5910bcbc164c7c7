// Stand-in for the Paper server API, not the real one: helpers for tab completion.
package org.bukkit.util;

import java.util.Collection;

public final class StringUtil {
    private StringUtil() {
    }

    public static boolean startsWithIgnoreCase(String string, String prefix) {
        return string.regionMatches(true, 0, prefix, 0, prefix.length());
    }

    /**
     * Adds to the collection every original that starts with the token, ignoring case.
     */
    public static <T extends Collection<? super String>> T copyPartialMatches(String token, Iterable<String> originals,
                                                                            T collection) {
        for (String original : originals) {
            if (startsWithIgnoreCase(original, token)) {
                collection.add(original);
            }
        }
        return collection;
    }
}

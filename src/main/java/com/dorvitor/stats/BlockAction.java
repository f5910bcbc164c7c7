package com.dorvitor.stats;

/**
 * Represents whether the block interaction was breaking or placing.
 */
public enum BlockAction {
    /**
     * Declaration order fixes ordinal(); reordering changes ordinal-dependent values and EnumMap
     * order.
     */
    BROKEN,
    PLACED
}

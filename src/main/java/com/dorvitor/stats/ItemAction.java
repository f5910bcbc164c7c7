package com.dorvitor.stats;

/**
 * Represents distinct item interactions that can be tracked per material.
 */
public enum ItemAction {
    /**
     * Declaration order fixes ordinal(); reordering changes ordinal-dependent values and EnumMap
     * order.
     */
    CRAFTED,
    DROPPED,
    PICKED_UP
}

package com.dorvitor.stats;

/**
 * Movement types that roughly describe how a player was moving.
 */
public enum MovementMode {
    /**
     * PlayerStatistics.addDistance credits every mode except SPRINT and SNEAK to walking.
     */
    WALK,
    SPRINT,
    SNEAK
}

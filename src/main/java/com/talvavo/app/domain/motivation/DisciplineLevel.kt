/*
 * Defines five discipline tiers with contiguous, non-overlapping XP bands. The companion functions
 * scan entries in declaration order, so entries must stay sorted by ascending minXp.
 */
package com.talvavo.app.domain.motivation

/**
 * Discipline levels with XP thresholds and identity-framed descriptions.
 * Ordered from lowest to highest. Higher ordinal = more discipline.
 */
enum class DisciplineLevel(
    val levelId: String,
    val displayName: String,
    val minXp: Int,
    val maxXp: Int,
    val emoji: String,
    val description: String,
) {
    NEW_STARTER(
        "NEW_STARTER", "New Starter",
        minXp = 0, maxXp = 499,
        emoji = "🌱",
        description = "Beginning your discipline journey"
    ),

    CONSISTENT(
        "CONSISTENT", "Consistent",
        minXp = 500, maxXp = 1499,
        emoji = "⚡",
        description = "Building reliable focus habits"
    ),

    FOCUSED(
        "FOCUSED", "Focused",
        minXp = 1500, maxXp = 3499,
        emoji = "🎯",
        description = "Mastering intentional attention"
    ),

    DISCIPLINED(
        "DISCIPLINED", "Disciplined",
        minXp = 3500, maxXp = 7499,
        emoji = "🔥",
        description = "Disciplined mind, deliberate action"
    ),

    /**
     * maxXp is only carried as data, since both companion functions read minXp alone.
     */
    IRON_WILL(
        "IRON_WILL", "Iron Will",
        minXp = 7500, maxXp = Int.MAX_VALUE,
        emoji = "🏆",
        description = "Unbreakable. The highest tier."
    );

    companion object {
        /**
         * Picks the last tier whose threshold is reached: 1500 gives FOCUSED and 1499 gives
         * CONSISTENT. A negative xp matches nothing and falls back to NEW_STARTER.
         */
        fun fromXp(xp: Int): DisciplineLevel =
            entries.findLast { xp >= it.minXp } ?: NEW_STARTER

        /** XP required for the next level, or null if already at max. */
        fun xpToNextLevel(xp: Int): Int? {
            // Takes the first tier above xp: 1200 gives FOCUSED and 300 more XP. At 7500 or above
            // no tier is found, so it returns null.
            val next = entries.firstOrNull { xp < it.minXp }
            return next?.let { it.minXp - xp }
        }
    }
}

/*
 * Lists the fixed app categories, each paired with a label for display.
 */
package com.talvavo.app.domain.model

/**
 * Classification category for apps.
 */
enum class AppCategory(val displayName: String) {
    SOCIAL("Social"),
    ENTERTAINMENT("Entertainment"),
    GAMES("Games"),
    PRODUCTIVITY("Productivity"),
    COMMUNICATION("Communication"),
    /**
     * AppInfo uses OTHER as its default category when none is given.
     */
    OTHER("Other")
}

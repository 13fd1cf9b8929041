/*
 * Reasons a user can pick during a pause, each with a label and emoji.
 */
package com.talvavo.app.domain.mindfulness

enum class MindfulReason(val displayLabel: String, val emoji: String) {
    IMPORTANT("It's important", "✅"),
    JUST_CHECKING("Just checking", "👀"),
    BORED("I'm bored", "😴"),
    HABIT("Out of habit", "🔄")
}

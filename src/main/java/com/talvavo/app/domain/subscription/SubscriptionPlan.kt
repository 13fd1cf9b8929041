/*
 * Subscription tiers, each with a stable id and a label for display.
 */
package com.talvavo.app.domain.subscription

enum class SubscriptionPlan(val planId: String, val displayName: String) {
    FREE("free", "Free"),
    PRO_MONTHLY("pro_monthly", "Pro Monthly"),
    PRO_YEARLY("pro_yearly", "Pro Yearly"),
    LIFETIME("lifetime", "Lifetime Pro"),
    STUDENT_YEARLY("student_yearly", "Student Pro")
}

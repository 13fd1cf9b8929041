/*
 * Fixed catalogue of purchase choices shown on the paywall, each pairing display-only price text
 * with the subscription plan it maps to.
 */
package com.talvavo.app.presentation.paywall

import com.talvavo.app.domain.subscription.SubscriptionPlan

enum class PaywallOption(
    val label: String,
    val price: String,
    val perMonth: String,
    val planType: SubscriptionPlan
) {
    MONTHLY(
        label = "Monthly",
        price = "$2.99",
        perMonth = "$2.99/mo",
        planType = SubscriptionPlan.PRO_MONTHLY
    ),
    /**
     * perMonth is written by hand, not derived: 19.99 / 12 ≈ 1.67, and for STUDENT 9.99 / 12 ≈
     * 0.83, so it must be updated along with price.
     */
    YEARLY(
        label = "Yearly",
        price = "$19.99",
        perMonth = "$1.67/mo",
        planType = SubscriptionPlan.PRO_YEARLY
    ),
    LIFETIME(
        label = "Lifetime",
        price = "$49.99",
        perMonth = "One-time",
        planType = SubscriptionPlan.LIFETIME
    ),
    STUDENT(
        label = "Student Yearly",
        price = "$9.99",
        perMonth = "$0.83/mo",
        planType = SubscriptionPlan.STUDENT_YEARLY
    )
}

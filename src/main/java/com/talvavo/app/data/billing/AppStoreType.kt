/*
 * Names distribution stores, each paired with a human-readable label.
 */
package com.talvavo.app.data.billing

enum class AppStoreType(val displayName: String) {
    GOOGLE_PLAY("Google Play"),
    SAMSUNG_GALAXY("Samsung Galaxy Store"),
    AMAZON_APPSTORE("Amazon Appstore"),
    DIRECT_DISTRIBUTION("Direct Distribution")
}

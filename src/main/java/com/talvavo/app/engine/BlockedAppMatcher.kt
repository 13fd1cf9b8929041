/*
 * Holds no state; BlockingRuleRepository calls it with its current blocked set for each check.
 */
package com.talvavo.app.engine

/**
 * Decides whether a foreground package is one of the blocked packages. Matching is by exact
 * package name; a blank name never matches.
 */
class BlockedAppMatcher {
    fun isBlocked(packageName: String, blockedPackages: Set<String>): Boolean {
        return packageName.isNotBlank() && packageName in blockedPackages
    }
}

package com.talvavo.app.domain.repository

import com.talvavo.app.domain.model.AppInfo
import kotlinx.coroutines.flow.Flow

interface AppDiscoveryRepository {
    /** Reactive stream of the blocked package names. */
    fun getBlockedPackageNamesFlow(): Flow<Set<String>>

    /**
     * One-shot read; collect getBlockedPackageNamesFlow() to follow changes.
     */
    suspend fun getBlockedPackageNames(): List<String>
    suspend fun setAppBlocked(packageName: String, isBlocked: Boolean)
    /**
     * Sets the same blocked state for every listed package in one call, rather than one
     * setAppBlocked call per name.
     */
    suspend fun setAppsBlocked(packageNames: List<String>, isBlocked: Boolean)

    /** Loads the installed apps. */
    suspend fun loadInstalledApps(): List<AppInfo>

    /** Reactive list of installed apps. */
    fun getInstalledAppsFlow(): Flow<List<AppInfo>>

    suspend fun getAppName(packageName: String): String

    /** Reactive check whether this package is in the blocked set. */
    fun isPackageBlockedFlow(packageName: String): Flow<Boolean>
}

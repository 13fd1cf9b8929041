/*
 * Lists the apps that have a launcher entry on the device and stores which packages are blocked
 * through a local DAO. The three flow methods each map the DAO's blocked-app stream, so every
 * emission recomputes its result. getInstalledAppsFlow reruns the whole package query on each
 * emission. Blocking writes entity rows that carry a resolved app name, and unblocking deletes
 * rows. Categories come from keyword matching on the package name.
 */
package com.talvavo.app.data.repository

import android.content.Context
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.os.Build
import com.talvavo.app.data.local.dao.BlockedAppDao
import com.talvavo.app.data.local.entity.BlockedAppEntity
import com.talvavo.app.domain.model.AppCategory
import com.talvavo.app.domain.model.AppInfo
import com.talvavo.app.domain.repository.AppDiscoveryRepository
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

class AppDiscoveryRepositoryImpl(
    private val context: Context,
    private val blockedAppDao: BlockedAppDao
) : AppDiscoveryRepository {

    private val packageManager: PackageManager = context.packageManager

    override fun getInstalledAppsFlow(): Flow<List<AppInfo>> {
        // Each emitted blocked list triggers a full reload. Matches in the emitted list can only
        // set isBlocked to true. An app that loadInstalledApps already marked blocked keeps that
        // flag even if it is missing from the emitted list.
        return blockedAppDao.getBlockedAppsFlow().map { blockedList ->
            val blockedMap = blockedList.associateBy { it.packageName }
            val installed = loadInstalledApps()
            installed.map { app ->
                if (blockedMap.containsKey(app.packageName)) app.copy(isBlocked = true) else app
            }
        }
    }

    override fun getBlockedPackageNamesFlow(): Flow<Set<String>> {
        return blockedAppDao.getBlockedAppsFlow().map { list ->
            list.map { it.packageName }.toSet()
        }
    }

    override suspend fun loadInstalledApps(): List<AppInfo> = withContext(Dispatchers.IO) {
        // Querying ACTION_MAIN with CATEGORY_LAUNCHER returns one ResolveInfo per launcher
        // activity. A package with two launcher icons appears twice, which is why distinctBy runs
        // later.
        val intent = Intent(Intent.ACTION_MAIN, null)
        intent.addCategory(Intent.CATEGORY_LAUNCHER)

        // API 33 and above needs the ResolveInfoFlags overload. Older releases only have the
        // int-flag form, and both paths pass no flags.
        val resolveInfos: List<ResolveInfo> = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            packageManager.queryIntentActivities(intent, PackageManager.ResolveInfoFlags.of(0))
        } else {
            @Suppress("DEPRECATION")
            packageManager.queryIntentActivities(intent, 0)
        }

        val myPackageName = context.packageName
        // Reads the stored rows once per load, so isBlocked reflects the table at the moment of
        // this call.
        val currentlyBlocked = blockedAppDao.getAllBlockedApps().associateBy { it.packageName }

        // Drops this app's own package, so it never appears as a candidate for blocking.
        val appsList = resolveInfos.filter { it.activityInfo.packageName != myPackageName }
            .map { resolveInfo ->
                val pkg = resolveInfo.activityInfo.packageName
                val name = resolveInfo.loadLabel(packageManager).toString()
                // A nonzero result of the bitwise test means the app carries the system flag.
                val isSystem = (resolveInfo.activityInfo.applicationInfo.flags and ApplicationInfo.FLAG_SYSTEM) != 0
                val category = categorizeApp(pkg, resolveInfo.activityInfo.applicationInfo)
                val isAlreadyBlocked = currentlyBlocked.containsKey(pkg)

                // A blank label falls back to the package name, so appName is never blank.
                // distinctBy keeps the first row per package in query order. Sorting on lowercase
                // text keeps ordering from depending on case.
                AppInfo(
                    packageName = pkg,
                    appName = name.ifBlank { pkg },
                    category = category,
                    isBlocked = isAlreadyBlocked,
                    isSystemApp = isSystem
                )
            }
            .distinctBy { it.packageName }
            .sortedBy { it.appName.lowercase(Locale.ROOT) }

        // Fall back to sample data when no launcher apps are visible
        if (appsList.isEmpty()) {
            // The sample entries are built without checking currentlyBlocked.
            getSampleApps()
        } else {
            appsList
        }
    }

    override suspend fun getBlockedPackageNames(): List<String> {
        return blockedAppDao.getAllBlockedApps().map { it.packageName }
    }

    override suspend fun setAppBlocked(packageName: String, isBlocked: Boolean) {
        if (isBlocked) {
            // Reads the label before the write, so the stored row keeps a name even if the app is
            // later uninstalled. The category is always stored as OTHER rather than the result of
            // categorizeApp. Re-blocking an already blocked package overwrites its row.
            val name = getAppName(packageName)
            blockedAppDao.insertOrUpdateBlockedApp(
                BlockedAppEntity(
                    packageName = packageName,
                    appName = name,
                    category = AppCategory.OTHER.name,
                    isDefaultBlocked = true
                )
            )
        } else {
            blockedAppDao.deleteBlockedApp(packageName)
        }
    }

    override suspend fun setAppsBlocked(packageNames: List<String>, isBlocked: Boolean) {
        if (isBlocked) {
            // Resolves each name one at a time, and each call switches to the IO dispatcher.
            val entities = packageNames.map { pkg ->
                BlockedAppEntity(
                    packageName = pkg,
                    appName = getAppName(pkg),
                    category = AppCategory.OTHER.name,
                    isDefaultBlocked = true
                )
            }
            blockedAppDao.insertOrUpdateAll(entities)
        } else {
            // Deletes one package per DAO call. An empty list does nothing in either branch.
            packageNames.forEach { blockedAppDao.deleteBlockedApp(it) }
        }
    }

    override fun isPackageBlockedFlow(packageName: String): Flow<Boolean> {
        // Emits true as soon as any stored row matches. The exact string comparison means case
        // differences do not match.
        return blockedAppDao.getBlockedAppsFlow().map { list ->
            list.any { it.packageName == packageName }
        }
    }

    override suspend fun getAppName(packageName: String): String = withContext(Dispatchers.IO) {
        try {
            val appInfo = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                packageManager.getApplicationInfo(packageName, PackageManager.ApplicationInfoFlags.of(0))
            } else {
                @Suppress("DEPRECATION")
                packageManager.getApplicationInfo(packageName, 0)
            }
            packageManager.getApplicationLabel(appInfo).toString()
        } catch (e: Exception) {
            // Used when the package lookup throws. For example, "com.example.notes" becomes
            // "Notes". A name with no dot is kept whole, with only its first character uppercased.
            packageName.substringAfterLast(".").replaceFirstChar { it.uppercase() }
        }
    }

    private fun categorizeApp(packageName: String, appInfo: ApplicationInfo): AppCategory {
        val lower = packageName.lowercase()
        // The first matching branch wins. For example, "com.facebook.messenger" becomes SOCIAL
        // through "facebook" before the COMMUNICATION branch can test "messenger".
        return when {
            lower.contains("instagram") || lower.contains("twitter") || lower.contains("facebook") ||
            lower.contains("tiktok") || lower.contains("musically") || lower.contains("reddit") ||
            lower.contains("threads") || lower.contains("snapchat") -> AppCategory.SOCIAL

            lower.contains("youtube") || lower.contains("netflix") || lower.contains("spotify") ||
            lower.contains("twitch") || lower.contains("hulu") || lower.contains("disney") ||
            lower.contains("primevideo") -> AppCategory.ENTERTAINMENT

            // The manifest category check catches games whose package name lacks the word "game".
            lower.contains("game") || lower.contains("play") && lower.contains("games") ||
            appInfo.category == ApplicationInfo.CATEGORY_GAME -> AppCategory.GAMES

            lower.contains("whatsapp") || lower.contains("telegram") || lower.contains("discord") ||
            lower.contains("messenger") || lower.contains("signal") -> AppCategory.COMMUNICATION

            lower.contains("docs") || lower.contains("sheets") || lower.contains("notion") ||
            lower.contains("slack") || lower.contains("trello") || lower.contains("jira") -> AppCategory.PRODUCTIVITY

            else -> AppCategory.OTHER
        }
    }

    private fun getSampleApps(): List<AppInfo> {
        return listOf(
            AppInfo("com.google.android.youtube", "YouTube", AppCategory.ENTERTAINMENT),
            AppInfo("com.instagram.android", "Instagram", AppCategory.SOCIAL),
            AppInfo("com.twitter.android", "X (Twitter)", AppCategory.SOCIAL),
            AppInfo("com.zhiliaoapp.musically", "TikTok", AppCategory.SOCIAL),
            AppInfo("com.reddit.frontpage", "Reddit", AppCategory.SOCIAL),
            AppInfo("com.facebook.katana", "Facebook", AppCategory.SOCIAL),
            AppInfo("com.netflix.mediaclient", "Netflix", AppCategory.ENTERTAINMENT),
            AppInfo("com.discord", "Discord", AppCategory.COMMUNICATION),
            AppInfo("com.slack", "Slack", AppCategory.PRODUCTIVITY)
        )
    }
}

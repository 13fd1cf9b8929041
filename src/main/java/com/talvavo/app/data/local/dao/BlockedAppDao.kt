/*
 * Room access to blocked_apps, keyed by packageName: writes replace the whole row for that
 * package, and deletes and updates target a single package. Reads return rows sorted by appName,
 * either once or as a Flow that emits again when the table changes.
 */
package com.talvavo.app.data.local.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.talvavo.app.data.local.entity.BlockedAppEntity
import kotlinx.coroutines.flow.Flow

@Dao
interface BlockedAppDao {

    /**
     * REPLACE overwrites the existing row for the same packageName, so a row built with the
     * default lastInterventionEpochMs of 0 resets that field.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertOrUpdateBlockedApp(app: BlockedAppEntity)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertOrUpdateAll(apps: List<BlockedAppEntity>)

    @Query("DELETE FROM blocked_apps WHERE packageName = :packageName")
    suspend fun deleteBlockedApp(packageName: String)

    /** Flow — updates UI instantly when the user adds/removes an app. */
    @Query("SELECT * FROM blocked_apps ORDER BY appName ASC")
    fun getBlockedAppsFlow(): Flow<List<BlockedAppEntity>>

    @Query("SELECT * FROM blocked_apps ORDER BY appName ASC")
    suspend fun getAllBlockedApps(): List<BlockedAppEntity>

    @Query("SELECT packageName FROM blocked_apps WHERE isDefaultBlocked = 1")
    suspend fun getDefaultBlockedPackageNames(): List<String>

    /**
     * Returns true when any row has this packageName, whatever its isDefaultBlocked value.
     */
    @Query("SELECT COUNT(*) > 0 FROM blocked_apps WHERE packageName = :packageName")
    suspend fun isAppBlocked(packageName: String): Boolean

    /**
     * If no row has this packageName, nothing is updated and nothing is inserted.
     */
    @Query("UPDATE blocked_apps SET lastInterventionEpochMs = :timestamp WHERE packageName = :packageName")
    suspend fun updateLastIntervention(packageName: String, timestamp: Long)
}

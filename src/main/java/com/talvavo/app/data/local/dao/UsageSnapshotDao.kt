/*
 * Room access to usage_snapshots, with one row per dateKey string. Inserts replace that day's row,
 * and reads fetch one day or the newest limitDays rows, either once or as a Flow.
 */
package com.talvavo.app.data.local.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.talvavo.app.data.local.entity.UsageSnapshotEntity
import kotlinx.coroutines.flow.Flow

@Dao
interface UsageSnapshotDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertOrUpdateSnapshot(snapshot: UsageSnapshotEntity)

    /**
     * The ordering compares strings, so newest first holds only if dateKey sorts by date;
     * limitDays 7 returns at most seven rows.
     */
    @Query("SELECT * FROM usage_snapshots ORDER BY dateKey DESC LIMIT :limitDays")
    suspend fun getRecentSnapshots(limitDays: Int): List<UsageSnapshotEntity>

    @Query("SELECT * FROM usage_snapshots ORDER BY dateKey DESC LIMIT :limitDays")
    fun getRecentSnapshotsFlow(limitDays: Int): Flow<List<UsageSnapshotEntity>>

    @Query("SELECT * FROM usage_snapshots WHERE dateKey = :date LIMIT 1")
    suspend fun getSnapshotByDate(date: String): UsageSnapshotEntity?

    @Query("SELECT * FROM usage_snapshots WHERE dateKey = :date LIMIT 1")
    fun getSnapshotFlowByDate(date: String): Flow<UsageSnapshotEntity?>
}

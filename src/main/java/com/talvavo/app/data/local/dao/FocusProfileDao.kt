/*
 * Room access to focus_profiles: inserts replace on a key conflict and return the rowid, and
 * updates and deletes match by primary key. Both list reads put default profiles first and then
 * sort by name.
 */
package com.talvavo.app.data.local.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.talvavo.app.data.local.entity.FocusProfileEntity
import kotlinx.coroutines.flow.Flow

@Dao
interface FocusProfileDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertProfile(profile: FocusProfileEntity): Long

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertDefaultProfiles(profiles: List<FocusProfileEntity>)

    @Update
    suspend fun updateProfile(profile: FocusProfileEntity)

    @Delete
    suspend fun deleteProfile(profile: FocusProfileEntity)

    /**
     * isDefault DESC puts true, stored as 1, before false, and ties sort alphabetically by name.
     */
    @Query("SELECT * FROM focus_profiles ORDER BY isDefault DESC, name ASC")
    fun getAllProfilesFlow(): Flow<List<FocusProfileEntity>>

    @Query("SELECT * FROM focus_profiles ORDER BY isDefault DESC, name ASC")
    suspend fun getAllProfiles(): List<FocusProfileEntity>

    @Query("SELECT * FROM focus_profiles WHERE id = :id LIMIT 1")
    suspend fun getProfileById(id: Long): FocusProfileEntity?
}

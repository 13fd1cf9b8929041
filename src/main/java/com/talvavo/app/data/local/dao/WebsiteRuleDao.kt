/*
 * Room access to website_rules, each of which may be tied to a profileId. Rules are read per
 * profile newest first or observed while enabled, inserted with replace, deleted by entity or id,
 * and toggled in place.
 */
package com.talvavo.app.data.local.dao

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.talvavo.app.data.local.entity.WebsiteRuleEntity
import kotlinx.coroutines.flow.Flow

@Dao
interface WebsiteRuleDao {
    @Query("SELECT * FROM website_rules WHERE profileId = :profileId ORDER BY createdAtEpochMs DESC")
    suspend fun getRulesForProfile(profileId: Long): List<WebsiteRuleEntity>

    /**
     * Rules with a null profileId are left out, even when enabled.
     */
    @Query("SELECT * FROM website_rules WHERE enabled = 1 AND profileId IS NOT NULL")
    fun observeActiveRules(): Flow<List<WebsiteRuleEntity>>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertRule(rule: WebsiteRuleEntity)

    @Delete
    suspend fun deleteRule(rule: WebsiteRuleEntity)

    @Query("DELETE FROM website_rules WHERE id = :id")
    suspend fun deleteRuleById(id: Long)

    @Query("UPDATE website_rules SET enabled = :enabled WHERE id = :id")
    suspend fun setRuleEnabled(id: Long, enabled: Boolean)
}

/*
 * Room access to a single-row subscription table. Every read selects id 0, so a row saved under
 * any other id is invisible to them, and upsertSubscription replaces the row that has the same id.
 */
package com.talvavo.app.data.local.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.talvavo.app.data.local.entity.SubscriptionEntity
import kotlinx.coroutines.flow.Flow

@Dao
interface SubscriptionDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun upsertSubscription(sub: SubscriptionEntity)

    @Query("SELECT * FROM subscription WHERE id = 0")
    suspend fun getSubscription(): SubscriptionEntity?

    @Query("SELECT * FROM subscription WHERE id = 0")
    fun observeSubscription(): Flow<SubscriptionEntity?>

    @Query("SELECT planType FROM subscription WHERE id = 0")
    suspend fun getPlanType(): String?
}

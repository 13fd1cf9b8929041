/*
 * Room table of website rules; an id of 0 lets Room generate the key on insert.
 */
package com.talvavo.app.data.local.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Column enabled holds isEnabled; profileId may be null.
 */
@Entity(tableName = "website_rules")
data class WebsiteRuleEntity(
    @PrimaryKey(autoGenerate = true) val id: Long = 0,
    val domain: String,
    val ruleType: String = "DOMAIN",
    @ColumnInfo(name = "enabled") val isEnabled: Boolean = true,
    val profileId: Long? = null,
    val createdAtEpochMs: Long = System.currentTimeMillis()
)

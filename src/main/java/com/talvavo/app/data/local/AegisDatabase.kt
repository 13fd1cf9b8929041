/*
 * Declares the app's Room database, its DAO accessors and a single process-wide instance. Opening
 * an existing version 1 file runs MIGRATION_1_2, which adds the six tables introduced in version
 * 2. A brand-new file instead gets the full schema from Room, and the creation callback then seeds
 * starter rows through the DAOs. Callers reach every table only through getInstance and the
 * abstract DAO getters that Room implements.
 */
package com.talvavo.app.data.local

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import com.talvavo.app.data.local.dao.BlockedAppDao
import com.talvavo.app.data.local.dao.DailyGoalDao
import com.talvavo.app.data.local.dao.EmergencyExitDao
import com.talvavo.app.data.local.dao.FocusEventDao
import com.talvavo.app.data.local.dao.FocusProfileDao
import com.talvavo.app.data.local.dao.FocusSessionDao
import com.talvavo.app.data.local.dao.ScheduleDao
import com.talvavo.app.data.local.dao.SubscriptionDao
import com.talvavo.app.data.local.dao.UsageSnapshotDao
import com.talvavo.app.data.local.dao.UserXpDao
import com.talvavo.app.data.local.dao.WebsiteRuleDao
import com.talvavo.app.data.local.entity.AchievementEntity
import com.talvavo.app.data.local.entity.BlockedAppEntity
import com.talvavo.app.data.local.entity.DailyGoalEntity
import com.talvavo.app.data.local.entity.EmergencyExitEntity
import com.talvavo.app.data.local.entity.FocusEventEntity
import com.talvavo.app.data.local.entity.FocusProfileEntity
import com.talvavo.app.data.local.entity.ScheduleEntity
import com.talvavo.app.data.local.entity.FocusSessionEntity
import com.talvavo.app.data.local.entity.SubscriptionEntity
import com.talvavo.app.data.local.entity.UsageSnapshotEntity
import com.talvavo.app.data.local.entity.UserXpEntity
import com.talvavo.app.data.local.entity.WebsiteRuleEntity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Raising the version without a matching Migration makes Room fail on open for existing installs.
 * exportSchema = false means no schema JSON is written at build time.
 */
@Database(
    entities = [
        FocusSessionEntity::class,
        BlockedAppEntity::class,
        ScheduleEntity::class,
        UsageSnapshotEntity::class,
        EmergencyExitEntity::class,
        FocusProfileEntity::class,
        FocusEventEntity::class,
        DailyGoalEntity::class,
        UserXpEntity::class,
        AchievementEntity::class,
        SubscriptionEntity::class,
        WebsiteRuleEntity::class
    ],
    version = 2,
    exportSchema = false
)
abstract class AegisDatabase : RoomDatabase() {
    abstract fun focusSessionDao(): FocusSessionDao
    abstract fun blockedAppDao(): BlockedAppDao
    abstract fun scheduleDao(): ScheduleDao
    abstract fun usageSnapshotDao(): UsageSnapshotDao
    abstract fun emergencyExitDao(): EmergencyExitDao
    abstract fun focusProfileDao(): FocusProfileDao
    abstract fun focusEventDao(): FocusEventDao
    abstract fun userXpDao(): UserXpDao
    abstract fun dailyGoalDao(): DailyGoalDao
    abstract fun subscriptionDao(): SubscriptionDao
    abstract fun websiteRuleDao(): WebsiteRuleDao

    companion object {
        @Volatile private var INSTANCE: AegisDatabase? = null

        /**
         * Room checks these tables against the entity classes after migrating. Column names,
         * types, nullability and primary keys here must therefore match the entities exactly, or
         * opening fails. IF NOT EXISTS lets the statements run harmlessly when a table is already
         * present.
         */
        private val MIGRATION_1_2 = object : Migration(1, 2) {
            override fun migrate(db: SupportSQLiteDatabase) {
                db.execSQL("""CREATE TABLE IF NOT EXISTS `focus_events` (
                        `id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,
                        `sessionId` INTEGER NOT NULL,
                        `eventType` TEXT NOT NULL,
                        `packageName` TEXT,
                        `reason` TEXT,
                        `epochMs` INTEGER NOT NULL DEFAULT 0
                    )""")

                // dateKey is the primary key, so there is at most one goal row per key. Rows
                // inserted without values start at 120 target minutes and 3 target sessions.
                db.execSQL("""CREATE TABLE IF NOT EXISTS `daily_goals` (
                        `dateKey` TEXT NOT NULL PRIMARY KEY,
                        `targetFocusMinutes` INTEGER NOT NULL DEFAULT 120,
                        `targetSessions` INTEGER NOT NULL DEFAULT 3,
                        `achievedFocusMinutes` INTEGER NOT NULL DEFAULT 0,
                        `achievedSessions` INTEGER NOT NULL DEFAULT 0,
                        `isGoalMet` INTEGER NOT NULL DEFAULT 0,
                        `updatedAtEpochMs` INTEGER NOT NULL DEFAULT 0
                    )""")

                // The id is a plain INTEGER key without AUTOINCREMENT, so the caller supplies it.
                db.execSQL("""CREATE TABLE IF NOT EXISTS `user_xp` (
                        `id` INTEGER NOT NULL PRIMARY KEY,
                        `totalXp` INTEGER NOT NULL DEFAULT 0,
                        `currentLevel` TEXT NOT NULL DEFAULT 'NEW_STARTER',
                        `currentStreak` INTEGER NOT NULL DEFAULT 0,
                        `longestStreak` INTEGER NOT NULL DEFAULT 0,
                        `lastActivityDateKey` TEXT NOT NULL DEFAULT '',
                        `updatedAtEpochMs` INTEGER NOT NULL DEFAULT 0
                    )""")

                db.execSQL("""CREATE TABLE IF NOT EXISTS `achievements` (
                        `achievementId` TEXT NOT NULL PRIMARY KEY,
                        `name` TEXT NOT NULL,
                        `description` TEXT NOT NULL,
                        `xpReward` INTEGER NOT NULL,
                        `earnedAtEpochMs` INTEGER NOT NULL DEFAULT 0
                    )""")

                // Like user_xp, the id is supplied rather than generated. planType defaults to
                // FREE for rows inserted without it.
                db.execSQL("""CREATE TABLE IF NOT EXISTS `subscription_state` (
                        `id` INTEGER NOT NULL PRIMARY KEY,
                        `planType` TEXT NOT NULL DEFAULT 'FREE',
                        `expiryEpochMs` INTEGER NOT NULL DEFAULT 0,
                        `purchaseToken` TEXT NOT NULL DEFAULT '',
                        `updatedAtEpochMs` INTEGER NOT NULL DEFAULT 0
                    )""")

                db.execSQL("""CREATE TABLE IF NOT EXISTS `website_rules` (
                        `id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,
                        `domain` TEXT NOT NULL,
                        `ruleType` TEXT NOT NULL DEFAULT 'DOMAIN',
                        `isEnabled` INTEGER NOT NULL DEFAULT 1,
                        `profileId` INTEGER,
                        `createdAtEpochMs` INTEGER NOT NULL DEFAULT 0
                    )""")
            }
        }

        /**
         * Double-checked locking: the outer read skips the lock once the instance exists. The
         * second read inside synchronized stops two threads that raced past the first check from
         * building two databases. applicationContext keeps the singleton from holding an Activity.
         */
        fun getInstance(context: Context): AegisDatabase =
            INSTANCE ?: synchronized(this) {
                INSTANCE ?: Room.databaseBuilder(
                    context.applicationContext,
                    AegisDatabase::class.java,
                    "aegis_focus.db"
                )
                .addMigrations(MIGRATION_1_2)
                .addCallback(object : RoomDatabase.Callback() {
                    // Room calls this only when the database file is first created, not when a
                    // version 1 file is migrated. Upgraded installs therefore get none of the seed
                    // rows below.
                    override fun onCreate(db: SupportSQLiteDatabase) {
                        super.onCreate(db)
                        // Seed default profiles, free subscription and XP row on first creation
                        CoroutineScope(Dispatchers.IO).launch {
                            // The coroutine reads the database back through getInstance. If it
                            // runs before INSTANCE is assigned, it waits on the same lock until
                            // the build returns.
                            val database = getInstance(context)

                            // The ids are fixed at 1 to 4 and each profile is flagged isDefault.
                            // Blocked apps are stored as one comma-separated string of package
                            // names.
                            database.focusProfileDao().insertDefaultProfiles(
                                listOf(
                                    FocusProfileEntity(
                                        id = 1,
                                        name = "Deep Work",
                                        iconName = "shield",
                                        defaultDurationMinutes = 50,
                                        isStrictModeDefault = true,
                                        blockedPackageNames = "com.google.android.youtube,com.instagram.android,com.twitter.android,com.facebook.katana,com.zhiliaoapp.musically,com.reddit.frontpage",
                                        isDefault = true
                                    ),
                                    FocusProfileEntity(
                                        id = 2,
                                        name = "Study",
                                        iconName = "book",
                                        defaultDurationMinutes = 25,
                                        isStrictModeDefault = false,
                                        blockedPackageNames = "com.google.android.youtube,com.instagram.android,com.twitter.android,com.snapchat.android,com.discord",
                                        isDefault = true
                                    ),
                                    FocusProfileEntity(
                                        id = 3,
                                        name = "Sleep Calm",
                                        iconName = "moon",
                                        defaultDurationMinutes = 480,
                                        isStrictModeDefault = true,
                                        blockedPackageNames = "com.google.android.youtube,com.instagram.android,com.twitter.android,com.facebook.katana,com.netflix.mediaclient",
                                        isDefault = true
                                    ),
                                    FocusProfileEntity(
                                        id = 4,
                                        name = "Quick Reset",
                                        iconName = "zap",
                                        defaultDurationMinutes = 15,
                                        isStrictModeDefault = false,
                                        blockedPackageNames = "",
                                        isDefault = true
                                    )
                                )
                            )

                            // Only planType is set; every other field takes the entity's defaults.
                            database.subscriptionDao().upsertSubscription(
                                SubscriptionEntity(planType = "FREE")
                            )

                            // This creates the progress row with all entity defaults, so later XP
                            // updates have an existing row to work on.
                            database.userXpDao().upsertXp(UserXpEntity())
                        }
                    }
                })
                .build()
                .also { INSTANCE = it }
            }
    }
}

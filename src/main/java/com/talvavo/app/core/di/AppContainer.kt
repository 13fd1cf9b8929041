/*
 * Builds the app's object graph by hand: every database, DAO, repository, billing, sync, domain,
 * use-case and engine object is a lazy property, created on its first read and then reused for the
 * container's lifetime. Constructors get their dependencies by reading other properties, so
 * reading one property builds only the chain beneath it. Objects that several consumers take are
 * shared as one instance per container.
 */
package com.talvavo.app.core.di

import android.content.Context

import com.talvavo.app.data.billing.PlayBillingManager
import com.talvavo.app.data.billing.StoreBillingManager
import com.talvavo.app.data.local.AegisDatabase
import com.talvavo.app.data.remote.SupabaseAuthService
import com.talvavo.app.data.remote.SupabasePaymentService
import com.talvavo.app.data.remote.SupabaseSyncService
import com.talvavo.app.data.repository.AppDiscoveryRepositoryImpl
import com.talvavo.app.data.repository.FocusSessionRepositoryImpl
import com.talvavo.app.data.repository.ProfileRepositoryImpl
import com.talvavo.app.data.repository.ScheduleRepositoryImpl
import com.talvavo.app.data.repository.SettingsRepositoryImpl
import com.talvavo.app.data.repository.UsageStatsRepositoryImpl
import com.talvavo.app.domain.analytics.DisciplineScoreCalculator
import com.talvavo.app.domain.mindfulness.AdaptiveFrictionController
import com.talvavo.app.domain.mindfulness.MindfulnessEngine
import com.talvavo.app.domain.motivation.XpManager
import com.talvavo.app.domain.repository.AppDiscoveryRepository
import com.talvavo.app.domain.repository.FocusSessionRepository
import com.talvavo.app.domain.repository.ProfileRepository
import com.talvavo.app.domain.repository.ScheduleRepository
import com.talvavo.app.domain.repository.SettingsRepository
import com.talvavo.app.domain.repository.UsageStatsRepository
import com.talvavo.app.domain.subscription.EntitlementManager
import com.talvavo.app.domain.usecase.EmergencyExitUseCase
import com.talvavo.app.domain.usecase.EndFocusSessionUseCase
import com.talvavo.app.domain.usecase.EvaluateScheduleTriggerUseCase
import com.talvavo.app.domain.usecase.ExportDataUseCase
import com.talvavo.app.domain.usecase.GetUsageAnalyticsUseCase
import com.talvavo.app.domain.usecase.RestoreActiveSessionUseCase
import com.talvavo.app.domain.usecase.StartFocusSessionUseCase
import com.talvavo.app.domain.usecase.StrictModeCommitUseCase
import com.talvavo.app.engine.BlockInterventionController
import com.talvavo.app.engine.BlockedAppMatcher
import com.talvavo.app.engine.BlockingRuleRepository
import com.talvavo.app.engine.FocusSessionManager
import com.talvavo.app.engine.ForegroundAppMonitor
import com.talvavo.app.engine.SessionPersistenceManager

/**
 * Keeps the Context it is given for its whole lifetime and passes it to several constructors;
 * ServiceLocator supplies the application context, so a long-lived container does not hold an
 * Activity.
 */
class AppContainer(private val context: Context) {

    /**
     * Opened on the first read of any DAO or of anything built from one; Kotlin's default lazy is
     * synchronized, so concurrent first reads still run this block once per container.
     */
    val database by lazy {
        AegisDatabase.getInstance(context)
    }

    /**
     * Each DAO is fetched once, and the same object goes to every consumer below; focusSessionDao,
     * for example, goes to two repositories and to exportDataUseCase, and focusEventDao to three
     * consumers.
     */
    val focusSessionDao by lazy { database.focusSessionDao() }
    val focusProfileDao by lazy { database.focusProfileDao() }
    val scheduleDao by lazy { database.scheduleDao() }
    val blockedAppDao by lazy { database.blockedAppDao() }
    val usageSnapshotDao by lazy { database.usageSnapshotDao() }
    val emergencyExitDao by lazy { database.emergencyExitDao() }
    val focusEventDao by lazy { database.focusEventDao() }
    val dailyGoalDao by lazy { database.dailyGoalDao() }
    val userXpDao by lazy { database.userXpDao() }
    val subscriptionDao by lazy { database.subscriptionDao() }
    val websiteRuleDao by lazy { database.websiteRuleDao() }

    // Repositories
    val focusSessionRepository: FocusSessionRepository by lazy { FocusSessionRepositoryImpl(focusSessionDao, emergencyExitDao) }
    /**
     * These are typed as the domain interfaces, so callers reading them see only the interface
     * while the Impl classes receive the DAOs and Context.
     */
    val profileRepository: ProfileRepository by lazy { ProfileRepositoryImpl(focusProfileDao) }
    val scheduleRepository: ScheduleRepository by lazy { ScheduleRepositoryImpl(scheduleDao) }
    val appDiscoveryRepository: AppDiscoveryRepository by lazy { AppDiscoveryRepositoryImpl(context, blockedAppDao) }
    val usageStatsRepository: UsageStatsRepository by lazy { UsageStatsRepositoryImpl(context, focusSessionDao, usageSnapshotDao) }
    val settingsRepository: SettingsRepository by lazy { SettingsRepositoryImpl(context) }

    // Billing
    val entitlementManager by lazy { EntitlementManager(subscriptionDao) }
    /**
     * entitlementManager is one instance shared by both billing managers and
     * strictModeCommitUseCase; storeBillingManager also takes playBillingManager, so reading it
     * builds the Play manager and the entitlement manager first.
     */
    val playBillingManager by lazy { PlayBillingManager(context, entitlementManager) }
    val storeBillingManager by lazy { StoreBillingManager(context, entitlementManager, playBillingManager) }

    // Supabase
    val supabaseAuthService by lazy { SupabaseAuthService(context) }
    /**
     * Both services receive the same supabaseAuthService, which is built on the first read of
     * either one.
     */
    val supabasePaymentService by lazy { SupabasePaymentService(supabaseAuthService) }
    val supabaseSyncService by lazy { SupabaseSyncService(supabaseAuthService, userXpDao, subscriptionDao) }

    val adaptiveFrictionController by lazy { AdaptiveFrictionController() }
    val mindfulnessEngine by lazy { MindfulnessEngine(focusEventDao, adaptiveFrictionController) }
    val disciplineScoreCalculator by lazy { DisciplineScoreCalculator(focusEventDao, dailyGoalDao, userXpDao) }
    val xpManager by lazy { XpManager(userXpDao) }

    // Use Cases
    val startFocusSessionUseCase by lazy { StartFocusSessionUseCase(focusSessionRepository, appDiscoveryRepository) }
    /**
     * Ending and restoring a session share the same xpManager and usageStatsRepository instances.
     */
    val endFocusSessionUseCase by lazy { EndFocusSessionUseCase(focusSessionRepository, usageStatsRepository, xpManager) }
    val emergencyExitUseCase by lazy { EmergencyExitUseCase(focusSessionRepository) }
    val restoreActiveSessionUseCase by lazy { RestoreActiveSessionUseCase(focusSessionRepository, usageStatsRepository, xpManager) }

    val getUsageAnalyticsUseCase by lazy { GetUsageAnalyticsUseCase(usageStatsRepository) }
    val evaluateScheduleTriggerUseCase by lazy { EvaluateScheduleTriggerUseCase(scheduleRepository) }
    val strictModeCommitUseCase by lazy { StrictModeCommitUseCase(entitlementManager) }
    val exportDataUseCase by lazy { ExportDataUseCase(focusSessionDao, focusEventDao, userXpDao) }

    // Engines
    val blockedAppMatcher by lazy { BlockedAppMatcher() }
    /**
     * One blockingRuleRepository, with its matcher, is passed to the intervention controller, the
     * foreground monitor and focusSessionManager, so all three hold the same object.
     */
    val blockingRuleRepository by lazy { BlockingRuleRepository(blockedAppMatcher) }
    val blockInterventionController by lazy {
        BlockInterventionController(context, focusSessionRepository, blockingRuleRepository)
    }
    val foregroundAppMonitor by lazy {
        ForegroundAppMonitor(context, blockInterventionController, blockingRuleRepository)
    }
    val sessionPersistenceManager by lazy { SessionPersistenceManager(restoreActiveSessionUseCase) }
    /**
     * Reading this builds most of the graph at once: the four session use cases, their
     * repositories and DAOs, the database, the rule repository, the monitor and the intervention
     * controller the monitor needs.
     */
    val focusSessionManager by lazy {
        FocusSessionManager(
            context,
            startFocusSessionUseCase,
            endFocusSessionUseCase,
            emergencyExitUseCase,
            restoreActiveSessionUseCase,
            blockingRuleRepository,
            foregroundAppMonitor
        )
    }

}

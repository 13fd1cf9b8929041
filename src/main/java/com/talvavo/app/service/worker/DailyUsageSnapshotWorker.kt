/*
 * Runs as a WorkManager coroutine job that gets the app container from the service locator, asks
 * the usage stats repository for today's usage summary, then reports success.
 */
package com.talvavo.app.service.worker

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import com.talvavo.app.core.di.ServiceLocator

class DailyUsageSnapshotWorker(
    appContext: Context,
    workerParams: WorkerParameters
) : CoroutineWorker(appContext, workerParams) {
    override suspend fun doWork(): Result {
        val appContainer = ServiceLocator.getContainer(applicationContext)
        appContainer.usageStatsRepository.getTodayUsageSummary()
        return Result.success()
    }
}

/*
 * Turns foreground-app reports into block screens. Each report passes a blocked-package check and
 * a repeat filter on the caller's thread. A coroutine then looks up the active session, counts an
 * intervention and launches the block activity with the session's details.
 */
package com.talvavo.app.engine

import android.content.Context
import android.content.Intent
import com.talvavo.app.domain.repository.FocusSessionRepository
import com.talvavo.app.presentation.blocker.BlockInterventionActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

/**
 * Receives foreground packages from ForegroundAppMonitor (usage-events polling on a background
 * thread, accessibility events on the main thread). For a package the active session blocks, it
 * records one intervention on that session and opens BlockInterventionActivity; any other package
 * is ignored.
 */
class BlockInterventionController(
    private val context: Context,
    private val focusSessionRepository: FocusSessionRepository,
    private val blockingRuleRepository: BlockingRuleRepository,
    private val scope: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
) {
    private var lastPackageName: String? = null
    private var lastDetectedAtMs = 0L

    fun onForegroundAppDetected(packageName: String) {
        // Unblocked packages return before the repeat filter and leave its state alone. For
        // example, blocked A at 0 ms, unblocked B at 500 ms, then A at 1,000 ms: the second A is
        // still skipped.
        if (!blockingRuleRepository.isBlocked(packageName)) return
        if (isRepeatDetection(packageName, System.currentTimeMillis())) return

        scope.launch {
            // With no active session, nothing is recorded or shown, although the repeat filter has
            // already stored this report.
            val session = focusSessionRepository.getActiveSession() ?: return@launch
            focusSessionRepository.recordIntervention(session.id)

            val intent = Intent(context, BlockInterventionActivity::class.java).apply {
                // Starting an activity from a context that is not an Activity needs this flag.
                flags = Intent.FLAG_ACTIVITY_NEW_TASK
                putExtra(BlockInterventionActivity.EXTRA_BLOCKED_PACKAGE, packageName)
                putExtra(BlockInterventionActivity.EXTRA_SESSION_NAME, session.name)
                // The activity reads this as a string and treats only "STRICT" as strict.
                putExtra(BlockInterventionActivity.EXTRA_IS_STRICT, session.mode.name)
                // The remaining time is a snapshot taken when the intent is built.
                putExtra(BlockInterventionActivity.EXTRA_REMAINING_MILLIS, session.remainingMillis)
            }
            context.startActivity(intent)
        }
    }

    /**
     * The accessibility service and the polling loop can both report the same app switch within
     * a second of each other; one app switch counts once. The same package reported again within
     * REPEAT_WINDOW_MS of the last report is skipped.
     */
    @Synchronized
    private fun isRepeatDetection(packageName: String, nowMs: Long): Boolean {
        if (packageName == lastPackageName && nowMs - lastDetectedAtMs < REPEAT_WINDOW_MS) return true
        lastPackageName = packageName
        lastDetectedAtMs = nowMs
        return false
    }

    private companion object {
        const val REPEAT_WINDOW_MS = 2_000L
    }
}

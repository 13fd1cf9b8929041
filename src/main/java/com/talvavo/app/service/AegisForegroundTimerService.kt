/*
 * Runs as a started foreground service with one fixed notification id. Every start command either
 * posts the notification again through startForeground or removes it and stops. All session
 * details arrive as intent extras, so the service holds no state between commands. The
 * notification is rebuilt from the extras on each start.
 */
package com.talvavo.app.service

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Intent
import android.os.IBinder
import androidx.core.app.NotificationCompat
import com.talvavo.app.presentation.MainActivity

/**
 * Keeps the app in the foreground while a focus session runs. FocusSessionManager sends
 * ACTION_START_TIMER (through startForegroundService) when a session starts or is restored, which
 * shows an ongoing notification counting down to the session's end, and ACTION_STOP_TIMER when it
 * ends, which removes the notification and stops the service.
 */
class AegisForegroundTimerService : Service() {

    companion object {
        /**
         * These action strings must match the ones FocusSessionManager puts on its intents. Any
         * other action takes the stop branch.
         */
        const val ACTION_START_TIMER = "com.talvavo.app.START_TIMER"
        const val ACTION_STOP_TIMER = "com.talvavo.app.STOP_TIMER"
        const val EXTRA_SESSION_NAME = "extra_session_name"
        const val EXTRA_END_EPOCH_MS = "extra_end_epoch_ms"
        const val EXTRA_IS_STRICT = "extra_is_strict"

        const val CHANNEL_ID = "aegis_focus_timer"
        /**
         * All starts share one id, so a later start replaces the earlier notification instead of
         * adding a second one.
         */
        const val NOTIFICATION_ID = 1001
    }

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // A null intent or an unknown action goes to the stop branch.
        if (intent != null && intent.action == ACTION_START_TIMER) {
            val sessionName = intent.getStringExtra(EXTRA_SESSION_NAME) ?: "Focus Session"
            // With no end time given, it defaults to now, so the countdown starts at zero.
            val endEpochMs = intent.getLongExtra(EXTRA_END_EPOCH_MS, System.currentTimeMillis())
            val isStrict = intent.getBooleanExtra(EXTRA_IS_STRICT, false)
            // This call comes before the method returns, so a start made through
            // startForegroundService is promoted to the foreground.
            startForeground(NOTIFICATION_ID, buildNotification(sessionName, endEpochMs, isStrict))
        } else {
            // ACTION_STOP_TIMER (or no action): stopSelf(startId) leaves the service running if a
            // newer start command is already queued.
            stopForeground(STOP_FOREGROUND_REMOVE)
            stopSelf(startId)
        }
        // Not restarted by the system after being killed; FocusSessionManager restarts it when
        // it restores the session.
        return START_NOT_STICKY
    }

    private fun buildNotification(sessionName: String, endEpochMs: Long, isStrict: Boolean): Notification {
        // createNotificationChannel is called on every build. Creating a channel that already
        // exists does not make a second one. IMPORTANCE_LOW means the notification makes no sound.
        val notificationManager = getSystemService(NotificationManager::class.java)!!
        notificationManager.createNotificationChannel(
            NotificationChannel(CHANNEL_ID, "Focus Timer", NotificationManager.IMPORTANCE_LOW)
        )
        // The system requires FLAG_IMMUTABLE on newer Android versions. SINGLE_TOP reuses
        // MainActivity if it is already on top instead of stacking a new one.
        val openAppIntent = PendingIntent.getActivity(
            this,
            0,
            Intent(this, MainActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP),
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
        )
        // With the chronometer counting down to setWhen, the time left updates on its own.
        return NotificationCompat.Builder(this, CHANNEL_ID)
            .setSmallIcon(android.R.drawable.ic_lock_idle_alarm)
            .setContentTitle(sessionName)
            .setContentText(if (isStrict) "Strict focus session in progress" else "Focus session in progress")
            .setWhen(endEpochMs)
            .setShowWhen(true)
            .setUsesChronometer(true)
            .setChronometerCountDown(true)
            .setOngoing(true)
            .setOnlyAlertOnce(true)
            .setContentIntent(openAppIntent)
            .build()
    }
}

/*
 * Shows a dark-themed intervention screen for an app that is blocked during a focus session. It
 * reads the blocked package, session name, strict flag and remaining time from intent extras. Each
 * way out closes this activity: returning to focus or pressing back opens the home launcher, while
 * taking a break brings MainActivity forward.
 */
package com.talvavo.app.presentation.blocker

import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import com.talvavo.app.core.theme.TalvaVoTheme
import com.talvavo.app.presentation.MainActivity

class BlockInterventionActivity : ComponentActivity() {
    companion object {
        const val EXTRA_BLOCKED_PACKAGE = "extra_blocked_package"
        const val EXTRA_SESSION_NAME = "extra_session_name"
        const val EXTRA_IS_STRICT = "extra_is_strict"
        const val EXTRA_REMAINING_MILLIS = "extra_remaining_millis"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val packageName = intent.getStringExtra(EXTRA_BLOCKED_PACKAGE) ?: ""
        val sessionName = intent.getStringExtra(EXTRA_SESSION_NAME) ?: "Focus Session"
        // Strict mode is read as a string, not a boolean, so only the exact value "STRICT" gives
        // true. A missing extra or any other text gives false.
        val isStrict = intent.getStringExtra(EXTRA_IS_STRICT) == "STRICT"
        // If the remaining-time extra is absent, it defaults to 0.
        val remainingMillis = intent.getLongExtra(EXTRA_REMAINING_MILLIS, 0L)

        // Resolve app name
        val appName = try {
            // An empty or unknown package name makes this lookup throw, which falls through to the
            // name-based fallback below.
            val appInfo = packageManager.getApplicationInfo(packageName, 0)
            packageManager.getApplicationLabel(appInfo).toString()
        } catch (e: Exception) {
            // The fallback takes the text after the last dot and capitalizes it, so
            // "com.example.reader" becomes "Reader". A name without a dot is used whole, and an
            // empty name stays empty.
            packageName.substringAfterLast(".", packageName).replaceFirstChar { it.uppercase() }
        }

        setContent {
            TalvaVoTheme(darkTheme = true) {
                // Taking a break clears the activities above an existing MainActivity and reuses
                // it, then closes this screen.
                BlockInterventionScreen(
                    blockedAppName = appName,
                    sessionName = sessionName,
                    isStrict = isStrict,
                    remainingMillis = remainingMillis,
                    onReturnFocus = { returnToHomeLauncher() },
                    onTakeBreak = {
                        val intent = Intent(this, MainActivity::class.java)
                        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
                        startActivity(intent)
                        finish()
                    }
                )
            }
        }
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        super.onBackPressed()
        // The default back handling runs first, and the home launcher is opened after it.
        returnToHomeLauncher()
    }

    private fun returnToHomeLauncher() {
        val homeIntent = Intent(Intent.ACTION_MAIN)
        homeIntent.addCategory(Intent.CATEGORY_HOME)
        // The home launcher is started as a new task, and finish() then removes this screen from
        // the back stack.
        homeIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        startActivity(homeIntent)
        finish()
    }
}

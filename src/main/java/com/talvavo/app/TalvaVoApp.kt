/*
 * Application class whose only job is handing WorkManager a plain default Configuration, built on
 * each request.
 */
package com.talvavo.app

import android.app.Application
import androidx.work.Configuration

/** Hands WorkManager its configuration, so it starts on first use. */
class TalvaVoApp : Application(), Configuration.Provider {
    override val workManagerConfiguration: Configuration
        get() = Configuration.Builder().build()
}

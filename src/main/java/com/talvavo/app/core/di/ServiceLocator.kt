/*
 * Lazily creates and caches one AppContainer from the application context, using double-checked
 * locking on a volatile field.
 */
package com.talvavo.app.core.di

import android.content.Context

object ServiceLocator {

    @Volatile
    private var container: AppContainer? = null

    fun getContainer(context: Context): AppContainer {
        return container ?: synchronized(this) {
            container ?: AppContainer(context.applicationContext).also { container = it }
        }
    }
}
